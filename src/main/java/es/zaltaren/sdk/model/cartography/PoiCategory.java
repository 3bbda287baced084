/*
 * Models a category of points of interest: a code, a translatable name, selected and unselected
 * icons given as URLs or base64 strings, and a public flag. Instances come from Builder, from
 * fromMap reading the same keys that toMap writes, or from a Parcel. The constructor copies a
 * builder value only when it is non-null, so unset fields keep their defaults. DEFAULT is the
 * shared category that Poi falls back to when a point has none.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.I18nString;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a point of interest category.
 */
public class PoiCategory
        extends Resource implements Parcelable, MapperInterface {

    /**
     * The default (no) category.
     */
    public static final PoiCategory DEFAULT = new PoiCategory.Builder().code("zaltaren-no-category")
            .name(new I18nString.Builder().put("es", "Sin categoría")
                    .put(Locale.ENGLISH, "No category").build()).isPublic(true).build();

    /**
     * These defaults are kept when the builder leaves a value null. The two base64 icons have no
     * default and stay null.
     */
    public String code = "";
    public I18nString name = I18nString.EMPTY;
    public URL unselectedIconUrl = URL.EMPTY;
    public URL selectedIconUrl = URL.EMPTY;
    public boolean publicFlag = false;
    public String selectedIconBase64;
    public String unselectedIconBase64;

    public PoiCategory(final Builder builder) {
        super(builder);
        if (Builder.codeOf(builder) != null) {
            this.code = Builder.codeOf(builder);
        }
        if (Builder.nameOf(builder) != null) {
            this.name = Builder.nameOf(builder);
        }
        if (Builder.unselectedIconOf(builder) != null) {
            this.unselectedIconUrl = Builder.unselectedIconOf(builder);
        }
        if (Builder.selectedIconOf(builder) != null) {
            this.selectedIconUrl = Builder.selectedIconOf(builder);
        }
        if (Builder.selectedIconBase64Of(builder) != null) {
            this.selectedIconBase64 = Builder.selectedIconBase64Of(builder);
        }
        if (Builder.unselectedIconBase64Of(builder) != null) {
            this.unselectedIconBase64 = Builder.unselectedIconBase64Of(builder);
        }
        // publicFlag is a Boolean in the builder, so null means "not given" and the field stays
        // false.
        if (Builder.publicFlagOf(builder) != null) {
            this.publicFlag = Builder.publicFlagOf(builder);
        }
    }

    /**
     * Creates an instance of the category from the given map.
     *
     * @return the built object.
     * @throws IllegalArgumentException if you passed illegal values.
     */
    public static PoiCategory fromMap(Map<String, Object> map) throws IllegalArgumentException {
        // Builds a category from map keys: "poiCategoryName" becomes the name for any language,
        // "poiCategoryCode" becomes the code, and "icon_selected" and "icon_unselected" become
        // URLs.
        Builder builder = new Builder();
        I18nString name = new I18nString.Builder()
            .anyLanguage((String) map.get("poiCategoryName"))
            .build();

        builder.identifier((String) map.get("identifier"));
        builder.code((String) map.get("poiCategoryCode"));
        builder.name(name);
        builder.selectedIcon(new URL((String) map.get("icon_selected")));
        builder.unselectedIcon(new URL((String) map.get("icon_unselected")));
        // A missing "public" gives null, which leaves the flag false. A value that is not a
        // Boolean makes the cast throw ClassCastException.
        builder.isPublic((Boolean) map.get("public"));

        return builder.build();
    }

    /**
     * @return the category code.
     */
    public final String getCode() {
        return code;
    }

    /**
     * @return the default value of the category name.
     */
    public final String getName() { return name.defaultValue(); }

    public I18nString getNameAsI18n(){
        return name;
    }

    public String getSelectedIconBase64() {
        return selectedIconBase64;
    }

    /**
     * @return the icon to display when the category is selected.
     */
    public final URL getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public String getUnselectedIconBase64() { return unselectedIconBase64; }

    /**
     * @return the icon to display when the category is not selected.
     */
    public final URL getUnselectedIconUrl() {
        return unselectedIconUrl;
    }

    /**
     * @return if the category is public or not.
     */
    public final boolean isPublic() {
        return publicFlag;
    }

    @Override
    public String toString() {
        return "PoiCategory{"
                + "code='" + code + '\''
                + ", name=" + name
                + ", unselectedIconUrl=" + unselectedIconUrl
                + ", selectedIconUrl=" + selectedIconUrl
                + ", isPublic=" + publicFlag
                + "} " + super.toString();
    }

    /**
     * Names are compared by their default value only, so two categories whose default names match
     * but whose other translations differ count as equal. hashCode uses the same default value,
     * which keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        PoiCategory that = (PoiCategory) o;

        if (publicFlag != that.publicFlag) {
            return false;
        }
        if (code != null ? !code.equals(that.code) : that.code != null) {
            return false;
        }
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
            return false;
        }
        if (unselectedIconUrl != null ? !unselectedIconUrl.equals(that.unselectedIconUrl) : that.unselectedIconUrl != null) {
            return false;
        }

        if (selectedIconBase64 != null ? !selectedIconBase64.equals(that.selectedIconBase64) : that.selectedIconBase64 != null) {
            return false;
        }

        if (unselectedIconBase64 != null ? !unselectedIconBase64.equals(that.unselectedIconBase64) : that.unselectedIconBase64 != null) {
            return false;
        }
        return selectedIconUrl != null ? selectedIconUrl.equals(that.selectedIconUrl) : that.selectedIconUrl == null;
    }

    /**
     * Folds in the same fields that equals compares, multiplying by 31 at each step and counting a
     * null field as 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (selectedIconBase64 != null ? selectedIconBase64.hashCode() : 0);
        result = 31 * result + (unselectedIconBase64 != null ? unselectedIconBase64.hashCode() : 0);
        result = 31 * result + (unselectedIconUrl != null ? unselectedIconUrl.hashCode() : 0);
        result = 31 * result + (selectedIconUrl != null ? selectedIconUrl.hashCode() : 0);
        result = 31 * result + (publicFlag ? 1 : 0);
        return result;
    }

    /**
     * Holds nullable values for a PoiCategory, so a null field means "keep the category's default"
     * when building.
     */
    public static final class Builder
        extends Resource.Builder<Builder> {

        public String code;
        public I18nString name;
        public String unselectedIconBase64;
        public String selectedIconBase64;
        public URL unselectedIcon;
        public URL selectedIcon;
        public Boolean publicFlag;

        /**
         * Empty builder.
         */
        public Builder() {}

        /**
         * Copies every field of an existing category, including the inherited Resource state, so
         * one field can be changed before building a new one.
         */
        public Builder(PoiCategory category) {
            super(category);
            this.code = category.getCode();
            this.name = category.getNameAsI18n();
            this.unselectedIcon = category.getUnselectedIconUrl();
            this.selectedIcon = category.getSelectedIconUrl();
            this.publicFlag = category.isPublic();
            this.unselectedIconBase64 = category.getUnselectedIconBase64();
            this.selectedIconBase64 = category.getSelectedIconBase64();
        }

        public static String codeOf(Builder builder) {
            return builder.code;
        }

        public static I18nString nameOf(Builder builder) {
            return builder.name;
        }

        public static URL unselectedIconOf(Builder builder) {
            return builder.unselectedIcon;
        }

        public static URL selectedIconOf(Builder builder) {
            return builder.selectedIcon;
        }

        /**
         * These static accessors let the PoiCategory constructor read the builder's fields one by
         * one.
         */
        public static String selectedIconBase64Of(Builder builder) { return builder.selectedIconBase64; }

        public static String unselectedIconBase64Of(Builder builder) { return builder.unselectedIconBase64; }

        public static Boolean publicFlagOf(Builder builder) {
            return builder.publicFlag;
        }

        /**
         * Builds a conform instance of {@link PoiCategory}.
         *
         * @return the built object.
         */
        public PoiCategory build() {
            // Nothing is checked or defaulted here; defaults are applied by the PoiCategory
            // constructor.
            return new PoiCategory(this);
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder isPublic(Boolean isPublic) {
            this.publicFlag = isPublic;
            return this;
        }

        public Builder name(I18nString name) {
            this.name = name;
            return this;
        }

        public Builder selectedIcon(URL url) {
            this.selectedIcon = url;
            return this;
        }

        public Builder selectedIconBase64(String base64) {
            this.selectedIconBase64 = base64;
            return this;
        }

        public Builder unselectedIcon(URL url) {
            this.unselectedIcon = url;
            return this;
        }

        public Builder unselectedIconBase64(String base64) {
            this.unselectedIconBase64 = base64;
            return this;
        }
    }

    /**
     * Lets Android recreate a category from a Parcel through the PoiCategory(Parcel) constructor.
     */
    public static final Creator<PoiCategory> CREATOR = new Creator<PoiCategory>() {
        public PoiCategory createFromParcel(Parcel source) {
            return new PoiCategory(source);
        }

        public PoiCategory[] newArray(int size) {
            return new PoiCategory[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The field order here must match PoiCategory(Parcel) exactly. The flag is stored as one byte,
     * 1 or 0.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.code);
        dest.writeParcelable(this.name, flags);
        dest.writeParcelable(unselectedIconUrl, flags);
        dest.writeParcelable(selectedIconUrl, flags);
        dest.writeString(this.selectedIconBase64);
        dest.writeString(this.unselectedIconBase64);
        dest.writeByte(this.publicFlag ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the inherited Resource state first, then the fields in write order; a non-zero byte
     * means public.
     */
    public PoiCategory(Parcel in) {
        super(in);
        this.code = in.readString();
        this.name = in.readParcelable(I18nString.class.getClassLoader());
        this.unselectedIconUrl = in.readParcelable(URL.class.getClassLoader());
        this.selectedIconUrl = in.readParcelable(URL.class.getClassLoader());
        this.selectedIconBase64 = in.readString();
        this.unselectedIconBase64 = in.readString();
        this.publicFlag = in.readByte() != 0;
    }

    /**
     * "poiCategoryName" holds only the default-language string, while "name" holds the full
     * translated map. The icons are written as their plain string values.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("identifier", getIdentifier());
        map.put("poiCategoryCode", getCode());
        map.put("poiCategoryName", getName());
        map.put("name", getNameAsI18n().toMap());
        map.put("icon_selected", getSelectedIconUrl().getValue());
        map.put("icon_unselected", getUnselectedIconUrl().getValue());
        map.put("public", isPublic());
        return map;
    }
}
