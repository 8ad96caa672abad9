/*
 * Defines the slot controls as six static key mappings with default keys, all under one category.
 * key() builds each mapping, and all() lists them for registration by the client event handlers.
 */
package jp.peldabex.japanesepachislot.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/// 操作キーの定義
/**
  スロット操作の 6 キーをキー設定画面に登録する。
 */
public final class PachislotKeyMappings {
    private PachislotKeyMappings() {
        // 定数だけを公開する。
    }

    /// キーの分類名
    public static final String CATEGORY = "key.categories.japanese_pachislot";

    /// 1 枚 BET
    public static final KeyMapping BET_ONE = key("bet_one", InputConstants.KEY_LCONTROL);

    /// 最大 BET
    public static final KeyMapping MAX_BET = key("max_bet", InputConstants.KEY_LSHIFT);

    /// レバー
    public static final KeyMapping LEVER = key("lever", InputConstants.KEY_SPACE);

    /// 左リール停止
    public static final KeyMapping STOP_LEFT = key("stop_left", InputConstants.KEY_LEFT);

    /// 中リール停止
    public static final KeyMapping STOP_CENTER = key("stop_center", InputConstants.KEY_DOWN);

    /// 右リール停止
    public static final KeyMapping STOP_RIGHT = key("stop_right", InputConstants.KEY_RIGHT);

    private static KeyMapping key(String id, int defaultKey) {
        // The translation key is "key.japanese_pachislot." plus the id, e.g.
        // "key.japanese_pachislot.lever". Each default is a keyboard key code, and every mapping
        // shares CATEGORY.
        return new KeyMapping(
                "key.japanese_pachislot." + id,
                // GUI 画面を開いている間だけ有効にする
                KeyConflictContext.GUI,
                InputConstants.Type.KEYSYM,
                defaultKey,
                CATEGORY);
    }

    /// 登録対象のキー一覧
    public static KeyMapping[] all() {
        // Returns a new array on each call, in the order BET_ONE, MAX_BET, LEVER, STOP_LEFT,
        // STOP_CENTER, STOP_RIGHT.
        return new KeyMapping[]{BET_ONE, MAX_BET, LEVER, STOP_LEFT, STOP_CENTER, STOP_RIGHT};
    }
}
