package jp.peldabex.japanesepachislot.client;

import net.minecraft.util.Mth;

/// チャンスランプの色計算
/**
  消灯中は暗灰色、点灯中は premium の値で色が決まる:

  - 2: 最初の 5 秒は 250 ms ごとに点滅する
  - 5: 白の明るさが 2 秒周期で脈動する
  - 6: 色相が 4 秒周期で一巡する
  - 13: 赤
  - それ以外: 白
 */
public final class ChanceLampAppearance {
    private ChanceLampAppearance() {}

    /**
      @param lit 点灯状態
      @param premium 点灯パターンの種別
      @param elapsedMillis 経過時間 (ミリ秒)
      @return 不透明 ARGB
     */
    public static int color(boolean lit, int premium, long elapsedMillis) {
        // Negative times are clamped to 0, so the blink index and the modulo below never go
        // negative.
        long t = Math.max(0L, elapsedMillis);
        // 最初の 5 秒は 250 ms ごとに点灯・消灯を切り替える
        if (lit && premium == 2 && t < 5000L) {
            // Lit for 0–249 ms, off for 250–499 ms, and so on. From 5000 ms on, the lamp stays
            // lit.
            lit = (t / 250L & 1L) == 0L;
        }
        if (!lit) {
            return 0xFF0F0F0F;
        }
        if (premium == 13) {
            return 0xFFFF1F1F;
        }
        if (premium == 6) {
            // Hue runs through [0, 1) once every 4000 ms.
            return 0xFF000000 | Mth.hsvToRgb((t % 4000L) / 4000.0f, 1.0f, 1.0f);
        }
        // cos(t/1000·π) has a 2000 ms period. Brightness spans 0.10 to 1.0, giving channel values
        // 26 to 255.
        int white = premium == 5
                // 白の明るさを 2 秒周期で脈動させる
                ? (int) Math.round(255 * (0.55 + 0.45 * Math.cos(t / 1000.0 * Math.PI)))
                : 255;
        return 0xFF000000 | white << 16 | white << 8 | white;
    }
}
