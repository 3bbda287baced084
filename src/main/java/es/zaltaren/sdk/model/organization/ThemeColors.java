/*
 * Keeps seven colour strings that the constructor sets once and that each have their own getter.
 * No value is checked or parsed, so whatever string or null the caller passes is returned
 * unchanged.
 */
package es.zaltaren.sdk.model.organization;

/**
 * The colours of an organization's theme, as "#RRGGBB" strings (null when the theme has none).
 */
public class ThemeColors {
    /**
     * The default colour is named defaultColor because default is a Java keyword and cannot be a
     * field name; getDefault returns it.
     */
    private final String primary, secondary, success, warning, danger, info, defaultColor;

    public ThemeColors(String primary, String secondary, String success, String warning, String danger, String info,
                       String defaultColor) {
        this.primary = primary;
        this.secondary = secondary;
        this.success = success;
        this.warning = warning;
        this.danger = danger;
        this.info = info;
        this.defaultColor = defaultColor;
    }

    public String getPrimary() { return primary; }
    public String getSecondary() { return secondary; }
    public String getSuccess() { return success; }
    public String getWarning() { return warning; }
    public String getDanger() { return danger; }
    public String getInfo() { return info; }
    public String getDefault() { return defaultColor; }
}
