package cn.evledex.automail.autofill;

/**
 * 服务端下发的提醒开关
 */
public class AutoFillConfig {
    private final boolean notifyEnabled;
    private final boolean dialogEnabled;

    /**
     * Package-private; only AutoFillConfigManager.loadConfig builds it.
     */
    AutoFillConfig(boolean notifyEnabled, boolean dialogEnabled) {
        this.notifyEnabled = notifyEnabled;
        this.dialogEnabled = dialogEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    /**
     * The power-on and card-change checks both read the single dialog switch.
     */
    public boolean isPowerOnEnabled() {
        return dialogEnabled;
    }

    public boolean isCardChangeEnabled() {
        return dialogEnabled;
    }
}
