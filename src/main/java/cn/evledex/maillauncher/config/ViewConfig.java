/*
 * Mutable value holder for the settings of one UI item; the two short constructors both forward to
 * the full constructor, and every other method reads or writes a single field.
 */
package cn.evledex.maillauncher.config;

/**
 * UI配置信息
 */
public class ViewConfig {

    /** 用户账号 */
    private String account;

    /** 用户类型 */
    private int type;

    /** 用户级别 */
    private int level;

    /** 选中状态 */
    private boolean checked;

    /** 显示状态 */
    private boolean showing;

    /** 安全状态 */
    private boolean secure;

    /** 宽度 */
    private int width;

    /** 高度 */
    private int height;

    /** 个数 */
    private int size;

    /** 标题 */
    private String title;


    /**
     * The short constructors use checked for showing as well, set secure to false and height (the
     * colour) to 0; this one leaves title null.
     */
    public ViewConfig(String account, int type, int level, boolean checked, int size, int width) {
        // E.g. new ViewConfig("a", 1, 2, true, 3, 80) yields checked and showing true, secure
        // false, size 3, width 80, height 0 and a null title.
        this (account, type, level, checked, checked, false, size, width, 0, null);
    }

    public ViewConfig(String account, int type, int level, boolean checked, int size, int width, String title) {
        this (account, type, level, checked, checked, false, size, width, 0, title);
    }

    /**
     * Parameters come in the order size, width, height, which differs from the field order; e.g.
     * (..., 5, 100, 40, "t") gives size 5, width 100, height 40.
     */
    public ViewConfig(String account, int type, int level, boolean checked, boolean showing, boolean secure, int size, int width, int height, String title) {
        this.account = account;
        this.type = type;
        this.level = level;
        this.checked = checked;
        this.showing = showing;
        this.secure = secure;
        this.width = width;
        this.height = height;
        this.size = size;
        this.title = title;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * showing is a separate field, so changing checked after construction leaves showing as it
     * was.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * type and title have no setters here, so they keep their constructor values for the object's
     * life.
     */
    public int getType() {
        return type;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }
}
