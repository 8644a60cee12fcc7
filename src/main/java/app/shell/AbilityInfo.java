/*
 * Holds the description of one ability as public fields and carries it across processes as a
 * Parcelable. The no-argument constructor gives each field an empty or neutral default. The Parcel
 * constructor sets the same defaults, then overwrites them by reading the stream in exactly the
 * order writeToParcel writes it, so adding or moving a field means changing both methods together.
 * Booleans travel as native booleans on SDK level 29 and above and as 0/1 ints below it, while the
 * three enums travel as their ordinals. CREATOR is how this class and LaunchData rebuild an
 * instance from a Parcel.
 */
package app.shell;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * ability info in shell
 */
public class AbilityInfo implements Parcelable {
    /**
     * The ability name
     */
    public String abilityName;

    /**
     * The label
     */
    public String label;

    /**
     * The icon
     */
    public String icon;

    /**
     * The description
     */
    public String description;

    /**
     * The theme
     */
    public String theme;

    /**
     * The target ability
     */
    public String targetAbility;

    /**
     * The action
     */
    public String action;

    /**
     * The entity
     */
    public String entity;

    /**
     * The uri
     */
    public String uri;

    /**
     * The scheme
     */
    public String scheme;

    /**
     * The host
     */
    public String host;

    /**
     * The mime type
     */
    public String mimeType;

    /**
     * The path
     */
    public String path;

    /**
     * The path pattern
     */
    public String pathPattern;

    /**
     * The version
     */
    public int version;

    /**
     * The priority
     */
    public int priority;

    /**
     * The visible
     */
    public boolean visible;

    /**
     * The exported
     */
    public boolean exported;

    /**
     * The enabled
     */
    public boolean enabled;

    /**
     * The type
     */
    public AbilityInfo.AbilityType type;

    /**
     * The orientation
     */
    public AbilityInfo.Orientation orientation;

    /**
     * The launch mode
     */
    public AbilityInfo.LaunchMode launchMode;

    /**
     * The permissions
     */
    public List<String> permissions;

    /**
     * The meta data
     */
    public List<String> metaData;

    /**
     * The skills
     */
    public List<String> skills;

    /**
     * The keep alive
     */
    public boolean keepAlive;

    /**
     * The background allowed
     */
    public boolean backgroundAllowed;

    /**
     * The required permission
     */
    public String requiredPermission;

    /**
     * The read permission
     */
    public String readPermission;

    /**
     * The write permission
     */
    public String writePermission;

    /**
     * The authority
     */
    public String authority;

    /**
     * The enabled by default
     */
    public boolean enabledByDefault;

    /**
     * The bundle name
     */
    public String bundleName;

    /**
     * The package name
     */
    public String packageName;

    /**
     * The module name
     */
    public String moduleName;

    /**
     * The target bundle
     */
    public String targetBundle;

    /**
     * The extras
     */
    public AbilityExtras extras;

    /**
     * The min version
     */
    public int minVersion;

    /**
     * The max version
     */
    public int maxVersion;

    /**
     * The size x
     */
    public int sizeX;

    /**
     * The size y
     */
    public int sizeY;

    /**
     * The weight
     */
    public int weight;

    /**
     * The order
     */
    public int order;

    /**
     * The index
     */
    public int index;

    /**
     * The rank
     */
    public int rank;

    /**
     * The resumable
     */
    public boolean resumable;

    /**
     * Instantiates a new Ability info
     */
    public AbilityInfo() {
        // Strings start empty rather than null, the three lists start empty, and extras starts as
        // a fresh object, so reading these fields straight after construction never gives null.
        // scheme, host, mimeType, path and pathPattern are not assigned here and stay null, and
        // order, index and rank stay 0.
        bundleName = "";
        packageName = "";
        abilityName = "";
        label = "";
        type = AbilityType.UNKNOWN;
        moduleName = "";
        visible = false;
        // resumable and enabledByDefault are the only booleans that start true; every other flag
        // starts false.
        resumable = true;
        icon = "";
        description = "";
        theme = "";
        targetAbility = "";
        targetBundle = "";
        action = "";
        entity = "";
        uri = "";
        version = 0;
        exported = false;
        enabled = false;
        priority = 0;
        // Each enum default (UNKNOWN, UNSPECIFIED, SINGLETON) is ordinal 0 of its type.
        orientation = Orientation.UNSPECIFIED;
        launchMode = LaunchMode.SINGLETON;
        permissions = new ArrayList<>(0);
        metaData = new ArrayList<>(0);
        skills = new ArrayList<>(0);
        keepAlive = false;
        backgroundAllowed = false;
        requiredPermission = "";
        readPermission = "";
        writePermission = "";
        authority = "";
        enabledByDefault = true;
        extras = new AbilityExtras();
        minVersion = 0;
        maxVersion = 0;
        sizeX = 0;
        sizeY = 0;
        weight = 0;
    }

    /**
     * Instantiates a new Ability info
     */
    public AbilityInfo(Parcel in) {
        // The local version holds the SDK level that chooses the boolean encoding. It shadows the
        // field of the same name, which is why the field is assigned as this.version below.
        int version = Build.VERSION.SDK_INT;
        // The defaults are set before any reading so that fields an early return below never
        // reaches end up with the same values as after the no-argument constructor.
        bundleName = "";
        packageName = "";
        abilityName = "";
        label = "";
        type = AbilityType.UNKNOWN;
        moduleName = "";
        visible = false;
        resumable = true;
        icon = "";
        description = "";
        theme = "";
        targetAbility = "";
        targetBundle = "";
        action = "";
        entity = "";
        uri = "";
        this.version = 0;
        exported = false;
        enabled = false;
        priority = 0;
        orientation = Orientation.UNSPECIFIED;
        launchMode = LaunchMode.SINGLETON;
        permissions = new ArrayList<>(0);
        metaData = new ArrayList<>(0);
        skills = new ArrayList<>(0);
        keepAlive = false;
        backgroundAllowed = false;
        requiredPermission = "";
        readPermission = "";
        writePermission = "";
        authority = "";
        enabledByDefault = true;
        extras = new AbilityExtras();
        minVersion = 0;
        maxVersion = 0;
        sizeX = 0;
        sizeY = 0;
        weight = 0;
        // Reading starts here and must match writeToParcel field for field. readString gives back
        // null when null was written, so these strings can end up null even though their defaults
        // were empty.
        abilityName = in.readString();
        label = in.readString();
        icon = in.readString();
        description = in.readString();
        theme = in.readString();
        targetAbility = in.readString();
        targetBundle = in.readString();
        action = in.readString();
        entity = in.readString();
        uri = in.readString();
        scheme = in.readString();
        host = in.readString();
        mimeType = in.readString();
        path = in.readString();
        pathPattern = in.readString();
        // After the fifteen strings come two ints, version and then priority, then three flags.
        this.version = in.readInt();
        priority = in.readInt();
        boolean isVisible;
        boolean isExported;
        // At SDK level 29 and above each flag is read as a native boolean. Below it, each flag is
        // an int where any non-zero value counts as true, so 2 reads as true and only 0 reads as
        // false.
        if (version >= 29) {
            isVisible = in.readBoolean();
            isExported = in.readBoolean();
            enabled = in.readBoolean();
        } else {
            isVisible = in.readInt() != 0;
            isExported = in.readInt() != 0;
            enabled = in.readInt() != 0;
        }

        // The flags are read into locals first and then copied to the fields.
        visible = isVisible;
        exported = isExported;
        // Each enum arrives as an ordinal that indexes straight into values(), so the int must be
        // a valid ordinal. For AbilityType that is 0 to 4, where 1 gives PAGE. For Orientation it
        // is 0 to 2, and for LaunchMode it is 0 or 1. Any other value throws
        // ArrayIndexOutOfBoundsException.
        type = AbilityType.values()[in.readInt()];
        orientation = Orientation.values()[in.readInt()];
        launchMode = LaunchMode.values()[in.readInt()];
        int permissionsSum = in.readInt();
        // A count above 1024 ends the constructor at once. No permission is added, and every later
        // field from metaData onward keeps its default. A count of zero or less skips the loop,
        // and reading carries on with the next count.
        if (permissionsSum > 1024) {
            return;
        }

        int idx;
        for (idx = 0; idx < permissionsSum; ++idx) {
            permissions.add(in.readString());
        }

        // This is the same early stop, with the same cap of 1024 entries.
        int metaDataSum = in.readInt();
        if (metaDataSum > 1024) {
            return;
        }

        for (idx = 0; idx < metaDataSum; ++idx) {
            metaData.add(in.readString());
        }

        // Past this cap skills stays empty, and keepAlive through resumable keep the defaults set
        // above.
        int skillsSum = in.readInt();
        if (skillsSum > 1024) {
            return;
        }

        for (idx = 0; idx < skillsSum; ++idx) {
            skills.add(in.readString());
        }

        boolean isKeepAlive;
        boolean isBackgroundAllowed;
        // These flags use the same SDK-level switch as visible, exported and enabled above.
        if (version >= 29) {
            isKeepAlive = in.readBoolean();
            isBackgroundAllowed = in.readBoolean();
        } else {
            isKeepAlive = in.readInt() != 0;
            isBackgroundAllowed = in.readInt() != 0;
        }

        keepAlive = isKeepAlive;
        backgroundAllowed = isBackgroundAllowed;
        // The four permission and authority strings follow the two flags in this order, and each
        // may come back null.
        requiredPermission = in.readString();
        readPermission = in.readString();
        writePermission = in.readString();
        authority = in.readString();
        // enabledByDefault has its own flag here, between authority and bundleName.
        if (version >= 29) {
            enabledByDefault = in.readBoolean();
        } else {
            enabledByDefault = in.readInt() != 0;
        }

        // Names are read after the permission block, not at the start, so their place in the
        // stream differs from their place in the field list.
        bundleName = in.readString();
        packageName = in.readString();
        moduleName = in.readString();
        // extras is preceded by a presence int, the same form that writeTypedObject produces. A
        // value of 0 sets extras to null, replacing the default object. Any other value hands the
        // stream to AbilityExtras, which reads its own fields from the current position.
        extras = in.readInt() != 0 ? AbilityExtras.CREATOR.createFromParcel(in) : null;
        minVersion = in.readInt();
        maxVersion = in.readInt();
        sizeX = in.readInt();
        sizeY = in.readInt();
        weight = in.readInt();
        // order, index and rank are set only here. An instance from the no-argument constructor
        // keeps them at 0.
        order = in.readInt();
        index = in.readInt();
        rank = in.readInt();
        // resumable is the last value in the stream and uses the same SDK-level encoding switch as
        // the other flags.
        if (version >= 29) {
            resumable = in.readBoolean();
        } else {
            resumable = in.readInt() != 0;
        }
    }

    /**
     * get scheme
     *
     * @return scheme string
     */
    public String getScheme() {
        // Returns the stored value, which is null unless it was read from a Parcel or assigned
        // directly.
        return this.scheme;
    }

    /**
     * get mime type
     *
     * @return mime type string
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * get host
     *
     * @return host string
     */
    public String getHost() {
        return this.host;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean encoding is chosen from the SDK level of the writing side, and the reader
        // makes its own choice the same way, so both sides must fall on the same side of level 29.
        int varField = Build.VERSION.SDK_INT;
        dest.writeString(abilityName);
        dest.writeString(label);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeString(theme);
        dest.writeString(targetAbility);
        dest.writeString(targetBundle);
        dest.writeString(action);
        dest.writeString(entity);
        dest.writeString(uri);
        dest.writeString(scheme);
        dest.writeString(host);
        dest.writeString(mimeType);
        dest.writeString(path);
        dest.writeString(pathPattern);
        // The two ints and three flags below sit at the same positions the reader expects, right
        // after pathPattern.
        dest.writeInt(version);
        dest.writeInt(priority);
        boolean visibleBool = visible;
        boolean exportedBool = exported;
        if (varField >= 29) {
            dest.writeBoolean(visibleBool);
            dest.writeBoolean(exportedBool);
            dest.writeBoolean(enabled);
        } else {
            dest.writeInt(visibleBool ? 1 : 0);
            dest.writeInt(exportedBool ? 1 : 0);
            dest.writeInt(enabled ? 1 : 0);
        }

        // Enums are written as ordinals, so type, orientation and launchMode must be non-null, and
        // reordering their constants changes the value that is read back.
        dest.writeInt(type.ordinal());
        dest.writeInt(orientation.ordinal());
        dest.writeInt(launchMode.ordinal());
        // Each list is written as a size followed by its items. The reader caps each size at
        // 1024 and stops early beyond it.
        dest.writeInt(permissions.size());
        // Each list must be non-null for size() and the loop to work. Null items are written as
        // null strings and read back as null.
        for (String item : permissions) {
            dest.writeString(item);
        }

        dest.writeInt(metaData.size());

        for (String item : metaData) {
            dest.writeString(item);
        }

        dest.writeInt(skills.size());
        for (String skill : skills) {
            dest.writeString(skill);
        }

        // keepAlive and backgroundAllowed follow the three lists, matching the read order.
        boolean keepAliveBool = keepAlive;
        boolean backgroundAllowedBool = backgroundAllowed;
        if (varField >= 29) {
            dest.writeBoolean(keepAliveBool);
            dest.writeBoolean(backgroundAllowedBool);
        } else {
            dest.writeInt(keepAliveBool ? 1 : 0);
            dest.writeInt(backgroundAllowedBool ? 1 : 0);
        }

        dest.writeString(requiredPermission);
        dest.writeString(readPermission);
        dest.writeString(writePermission);
        dest.writeString(authority);
        boolean enabledByDefaultBool = enabledByDefault;
        // The same SDK-level switch decides how enabledByDefault is encoded.
        if (varField >= 29) {
            dest.writeBoolean(enabledByDefaultBool);
        } else {
            dest.writeInt(enabledByDefaultBool ? 1 : 0);
        }

        dest.writeString(bundleName);
        dest.writeString(packageName);
        dest.writeString(moduleName);
        // writeTypedObject writes 0 for a null extras, or 1 followed by the object's own fields,
        // which is the presence int the reader checks.
        dest.writeTypedObject(extras, 0);
        // The eight layout and ordering ints go in the same order the reader assigns them:
        // minVersion, maxVersion, sizeX, sizeY, weight, order, index, rank.
        dest.writeInt(minVersion);
        dest.writeInt(maxVersion);
        dest.writeInt(sizeX);
        dest.writeInt(sizeY);
        dest.writeInt(weight);
        dest.writeInt(order);
        dest.writeInt(index);
        dest.writeInt(rank);
        // resumable is written last to match the last read.
        if (varField >= 29) {
            dest.writeBoolean(resumable);
        } else {
            dest.writeInt(resumable ? 1 : 0);
        }
    }

    /**
     * Used by LaunchData to rebuild the nested ability info from the same Parcel position.
     */
    public static final Creator<AbilityInfo> CREATOR = new Creator<AbilityInfo>() {
        @Override
        public AbilityInfo createFromParcel(Parcel in) {
            return new AbilityInfo(in);
        }

        @Override
        public AbilityInfo[] newArray(int size) {
            // A negative size gives null instead of throwing, so newArray(-1) returns null while
            // newArray(0) returns an empty array.
            return (size >= 0) ? new AbilityInfo[size] : null;
        }
    };

    /**
     * AbilityType
     */
    public enum AbilityType {
        /**
         * The unknown
         */
        UNKNOWN,

        /**
         * The page
         */
        PAGE,

        /**
         * The service
         */
        SERVICE,

        /**
         * The provider
         */
        PROVIDER,

        /**
         * The web
         */
        WEB;

        /**
         * constructor
         */
        AbilityType() {
        }
    }

    /**
     * Orientation
     */
    public enum Orientation {
        /**
         * The unspecified
         */
        UNSPECIFIED,

        /**
         * The landscape
         */
        LANDSCAPE,

        /**
         * The portrait
         */
        PORTRAIT;

        /**
         * constructor
         */
        Orientation() {
        }
    }

    /**
     * LaunchMode
     */
    public enum LaunchMode {
        /**
         * The singleton
         */
        SINGLETON,

        /**
         * The standard
         */
        STANDARD;

        /**
         * constructor
         */
        LaunchMode() {
        }
    }
}
