/*
 * Holds an organization's theme colours in one wrapper that is set once by the constructor and
 * read through its getter.
 */
package es.zaltaren.sdk.model.organization;

/**
 * The theme of the user's organization.
 */
public class OrganizationTheme {
    private final ThemeColors themeColors;

    public OrganizationTheme(ThemeColors themeColors) {
        this.themeColors = themeColors;
    }

    public ThemeColors getThemeColors() {
        return themeColors;
    }
}
