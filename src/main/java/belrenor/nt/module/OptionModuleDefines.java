/*
 * Defines the request and response messages of a settings protocol, plus the integer codes those
 * messages carry. Method names come in pairs of strings, a request name and the same name with
 * "Response" appended. Each message class extends tagRequestType and only sets the inherited
 * MethodName field to its matching string in its constructor, which labels the message with its
 * name. Request classes hold int flags named SetX or GetX next to the data they choose. Response
 * classes hold a matching result int for each part beside the returned values. The only logic here
 * is isDownloadFinished, haveUpdate and a few toString methods.
 */
package belrenor.nt.module;

import java.io.Serializable;
import java.util.ArrayList;

import belrenor.nt.Protocol.tagRequestType;

/**
 * Holds only static constants and static nested types, so it is used for its members and never as
 * an instance of its own.
 */
public final class OptionModuleDefines {

    /**
     * Every name below is paired: the plain string is put in MethodName by the request class and
     * the "Response" string by the reply class of the same name, so the two must stay in step.
     */
    public static final String METHOD_OPTION_NETWORK_GET = "OptionNetworkGet";
    public static final String METHOD_OPTION_NETWORK_GET_RESPONSE = "OptionNetworkGetResponse";
    public static final String METHOD_OPTION_NETWORK_SET = "OptionNetworkSet";
    public static final String METHOD_OPTION_NETWORK_SET_RESPONSE = "OptionNetworkSetResponse";
    public static final String METHOD_OPTION_TIME_GET = "OptionTimeGet";
    public static final String METHOD_OPTION_TIME_GET_RESPONSE = "OptionTimeGetResponse";
    public static final String METHOD_OPTION_TIME_SET = "OptionTimeSet";
    public static final String METHOD_OPTION_TIME_SET_RESPONSE = "OptionTimeSetResponse";
    public static final String METHOD_OPTION_DISPLAY_GET = "OptionDisplayGet";
    public static final String METHOD_OPTION_DISPLAY_GET_RESPONSE = "OptionDisplayGetResponse";
    public static final String METHOD_OPTION_DISPLAY_SET = "OptionDisplaySet";
    public static final String METHOD_OPTION_DISPLAY_SET_RESPONSE = "OptionDisplaySetResponse";
    public static final String METHOD_OPTION_PERSONAL_GET = "OptionPersonalGet";
    public static final String METHOD_OPTION_PERSONAL_GET_RESPONSE = "OptionPersonalGetResponse";
    public static final String METHOD_OPTION_PERSONAL_SET = "OptionPersonalSet";
    public static final String METHOD_OPTION_PERSONAL_SET_RESPONSE = "OptionPersonalSetResponse";
    public static final String METHOD_OPTION_WALLPAPER_DATA_GET = "OptionWallpaperDataGet";
    public static final String METHOD_OPTION_WALLPAPER_DATA_GET_RESPONSE = "OptionWallpaperDataGetResponse";
    public static final String METHOD_OPTION_CAST_POLICY_GET = "OptionCastPolicyGet";
    public static final String METHOD_OPTION_CAST_POLICY_GET_RESPONSE = "OptionCastPolicyGetResponse";
    public static final String METHOD_OPTION_CAST_POLICY_SET = "OptionCastPolicySet";
    public static final String METHOD_OPTION_CAST_POLICY_SET_RESPONSE = "OptionCastPolicySetResponse";
    public static final String METHOD_OPTION_RECORD_GET = "OptionRecordGet";
    public static final String METHOD_OPTION_RECORD_GET_RESPONSE = "OptionRecordGetResponse";
    public static final String METHOD_OPTION_RECORD_SET = "OptionRecordSet";
    public static final String METHOD_OPTION_RECORD_SET_RESPONSE = "OptionRecordSetResponse";
    public static final String METHOD_OPTION_RELAY_POLICY_GET = "OptionRelayPolicyGet";
    public static final String METHOD_OPTION_RELAY_POLICY_GET_RESPONSE = "OptionRelayPolicyGetResponse";
    public static final String METHOD_OPTION_RELAY_POLICY_SET = "OptionRelayPolicySet";
    public static final String METHOD_OPTION_RELAY_POLICY_SET_RESPONSE = "OptionRelayPolicySetResponse";
    public static final String METHOD_OPTION_ADMIN_GET = "OptionAdminGet";
    public static final String METHOD_OPTION_ADMIN_GET_RESPONSE = "OptionAdminGetResponse";
    public static final String METHOD_OPTION_ADMIN_SET = "OptionAdminSet";
    public static final String METHOD_OPTION_ADMIN_SET_RESPONSE = "OptionAdminSetResponse";
    public static final String METHOD_OPTION_SYSTEM_GET = "OptionSystemGet";
    public static final String METHOD_OPTION_SYSTEM_GET_RESPONSE = "OptionSystemGetResponse";
    public static final String METHOD_OPTION_SYSTEM_SET = "OptionSystemSet";
    public static final String METHOD_OPTION_SYSTEM_SET_RESPONSE = "OptionSystemSetResponse";
    /**
     * These names cover the software update steps, each a separate request: check for an update,
     * download it, poll the download status, then install it.
     */
    public static final String METHOD_OPTION_SYSTEM_CHECK_UPDATE = "OptionSystemCheckUpdate";
    public static final String METHOD_OPTION_SYSTEM_CHECK_UPDATE_RESPONSE = "OptionSystemCheckUpdateResponse";
    public static final String METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE = "OptionSystemDownloadUpdate";
    public static final String METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE_RESPONSE = "OptionSystemDownloadUpdateResponse";
    public static final String METHOD_OPTION_SYSTEM_INSTALL_UPDATE = "OptionSystemInstallUpdate";
    public static final String METHOD_OPTION_SYSTEM_INSTALL_UPDATE_RESPONSE = "OptionSystemInstallUpdateResponse";
    public static final String METHOD_OPTION_SYSTEM_RESET_FACTORY = "OptionSystemResetFactory";
    public static final String METHOD_OPTION_SYSTEM_RESET_FACTORY_RESPONSE = "OptionSystemResetFactoryResponse";
    public static final String METHOD_OPTION_SYSTEM_SHUTDOWN = "OptionSystemShutdown";
    public static final String METHOD_OPTION_SYSTEM_SHUTDOWN_RESPONSE = "OptionSystemShutdownResponse";
    public static final String METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE_STATUS_GET = "OptionSystemDownloadUpdateStatusGet";
    public static final String METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE_STATUS_GET_RESPONSE = "OptionSystemDownloadUpdateStatusGetResponse";
    public static final String METHOD_OPTION_DEBUG_MODE = "OptionDebugMode";
    public static final String METHOD_OPTION_DEBUG_MODE_RESPONSE = "OptionDebugModeResponse";

    /**
     * Carries no fields, because the name alone asks for the status; the reply is
     * tagOptionSystemDownloadUpdateStatusGetResponse.
     */
    public static final class tagOptionSystemDownloadUpdateStatusGet extends tagRequestType {
        public tagOptionSystemDownloadUpdateStatusGet() {
            MethodName = METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE_STATUS_GET;
        }
    }

    public static final class tagOptionSystemDownloadUpdateStatusGetResponse extends tagRequestType {
        public long DownloadedSize;//In bytes
        public long TotalSize;//In bytes
        public long DownloadSpeed;
        /**
         * Compared with DOWNLOAD_UPDATE_STATUS_IDLE (0) by isDownloadFinished; the
         * DOWNLOAD_UPDATE_STATUS_* constants near the end of the file use the same prefix.
         */
        public int DownloadStatus;

        public tagOptionSystemDownloadUpdateStatusGetResponse() {
            MethodName = METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE_STATUS_GET_RESPONSE;
        }

        /**
         * Needs all three conditions at once. For example, status 0 with TotalSize 1000 and
         * DownloadedSize 1000 gives true, and DownloadedSize 999 gives false. TotalSize 0 gives
         * false even when DownloadedSize is also 0, so an idle reply with no known size does not
         * count as finished. Any nonzero status, such as 1 or -1, gives false whatever the sizes
         * are.
         */
        public boolean isDownloadFinished() {
            return DownloadStatus == DOWNLOAD_UPDATE_STATUS_IDLE && TotalSize != 0 && TotalSize == DownloadedSize;
        }
    }

    public static final class tagOptionSystemShutdown extends tagRequestType {
        public boolean isReboot;

        public tagOptionSystemShutdown() {
            MethodName = METHOD_OPTION_SYSTEM_SHUTDOWN;
        }
    }

    public static final class tagOptionSystemShutdownResponse extends tagRequestType {

        public tagOptionSystemShutdownResponse() {
            MethodName = METHOD_OPTION_SYSTEM_SHUTDOWN_RESPONSE;
        }
    }

    public static final class tagOptionSystemResetFactory extends tagRequestType {
        public tagOptionSystemResetFactory() {
            MethodName = METHOD_OPTION_SYSTEM_RESET_FACTORY;
        }
    }

    public static final class tagOptionSystemResetFactoryResponse extends tagRequestType {
        public int ResetFactoryAfterSeconds;

        public tagOptionSystemResetFactoryResponse() {
            MethodName = METHOD_OPTION_SYSTEM_RESET_FACTORY_RESPONSE;
        }
    }

    public static final class tagOptionSystemInstallUpdate extends tagRequestType {
        /**
         * Uses the same field name as tagOptionSystemGetResponse.UpdateVersion, the value that
         * haveUpdate checks there.
         */
        public String UpdateVersion;

        public tagOptionSystemInstallUpdate() {
            MethodName = METHOD_OPTION_SYSTEM_INSTALL_UPDATE;
        }
    }

    public static final class tagOptionSystemInstallUpdateResponse extends tagRequestType {
        /**
         * The negative codes come from the INSTALL_UPDATE_* constants below: -1 means no update,
         * -2 means the download has not finished, and -3 means a parse error.
         */
        public int InstallUpdateAfterSeconds;//-1/INSTALL_UPDATE_ERROR_NOT_HAVE_UPDATE    1/INSTALL_UPDATE_WILL_DO      > 0 InstallUpdateAfterSeconds
        /**
         * The INSTALL_UPDATE_* constants give the values allowed here: INSTALL_UPDATE_WILL_DO (1),
         * or -1, -2 or -3 for the failures.
         */
        public int InstallUpdateResult;//Only 1 or < 0


        public tagOptionSystemInstallUpdateResponse() {
            MethodName = METHOD_OPTION_SYSTEM_INSTALL_UPDATE_RESPONSE;
        }
    }

    public static final class tagOptionSystemDownloadUpdate extends tagRequestType {
        public String UpdateVersion;

        public tagOptionSystemDownloadUpdate() {
            MethodName = METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE;
        }
    }

    /**
     * The code table in this class matches the DOWNLOAD_UPDATE_* constants near the end of the
     * file, value for value. Keep the two in step if either one changes.
     */
    public static final class tagOptionSystemDownloadUpdateResponse extends tagRequestType {
        // 0               -----DOWNLOAD_UPDATE_FINISHED
        // 1               -----DOWNLOAD_UPDATE_WORKING
        // -1              -----DOWNLOAD_UPDATE_ERROR_UNABLE_CONNECT_SERVICE
        // -2              -----DOWNLOAD_UPDATE_ERROR_STORAGE_NOT_WRITE
        // -3              -----DOWNLOAD_UPDATE_ERROR_STORAGE_SPACE_FULL
        // -4              -----DOWNLOAD_UPDATE_ERROR_NOT_HAVE_UPDATE

        public int DownloadUpdateResult;// if > 0 is percent for download

        public tagOptionSystemDownloadUpdateResponse() {
            MethodName = METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE_RESPONSE;
        }
    }

    public static final class tagOptionSystemCheckUpdate extends tagRequestType {
        public tagOptionSystemCheckUpdate() {
            MethodName = METHOD_OPTION_SYSTEM_CHECK_UPDATE;
        }
    }

    /**
     * The code table matches the CHECK_UPDATE_* constants below: 1 means an update was found, 0
     * means none, and the negative codes mean the service could not be reached or timed out.
     */
    public static final class tagOptionSystemCheckUpdateResponse extends tagRequestType {
        // 1              -----CHECK_UPDATE_FIND_UPDATE
        // 0              -----CHECK_UPDATE_NOT_HAVE_UPDATE
        // -1             -----CHECK_UPDATE_ERROR_UNABLE_CONNECT_SERVICE
        // -2             -----CHECK_UPDATE_ERROR_TIMEOUT

        public int CheckUpdateResult;

        public tagOptionSystemCheckUpdateResponse() {
            MethodName = METHOD_OPTION_SYSTEM_CHECK_UPDATE_RESPONSE;
        }
    }

    public static final class tagOptionSystemSet extends tagRequestType {
        public int SetAutoDownloadUpdate;/* 1 */
        public int AutoDownloadUpdate;
        // 1 automatic download
        // 0 manual download

        public tagOptionSystemSet() {
            MethodName = METHOD_OPTION_SYSTEM_SET;
        }
    }

    public static final class tagOptionSystemSetResponse extends tagRequestType {
        /**
         * Holds the single result for AutoDownloadUpdate, using the 0 and 1 codes noted beside it.
         */
        public int SetResponseAutoDownloadUpdate;// 0 Failed
        // 1 Success

        public tagOptionSystemSetResponse() {
            MethodName = METHOD_OPTION_SYSTEM_SET_RESPONSE;
        }
    }

    /**
     * The language codes listed are the same strings that tagOptionPersonalSet.LanguageSelect
     * notes.
     */
    public static final class tagOptionSystemGet extends tagRequestType {
        public String UpdateNoteLanguageCode;
        // EN - English
        // SimpleChinese - Simplified Chinese
        // TraditionalChinese - Traditional Chinese

        public tagOptionSystemGet() {
            MethodName = METHOD_OPTION_SYSTEM_GET;
        }

    }

    /**
     * Gathers version data and update state in one reply. UpdateVersion and UpdateNote describe an
     * available update, and haveUpdate reads UpdateVersion to decide whether there is one.
     */
    public static final class tagOptionSystemGetResponse extends tagRequestType {
        public String ProductModel;// Product Model
        public String HardwareVersion;// Hardware version
        public String SystemVersion;// Software version
        public String UpdateVersion;// New version
        public String UpdateNote;// New version update notes
        /**
         * Its unit is bytes, as for TotalSize in the download status reply.
         */
        public long TotalSize;//In bytes
        public int AutoDownloadUpdate;
        // 1 automatic download
        // 0 manual download
        public int status;//0 noDownload ,1 downloading, 2 downloadFinished, 3 installing


        public tagOptionSystemGetResponse() {
            MethodName = METHOD_OPTION_SYSTEM_GET_RESPONSE;
        }

        /**
         * A null UpdateVersion or an empty string both give false, and any non-empty string such
         * as "x" gives true. The null test comes first, so a missing field never throws.
         */
        public boolean haveUpdate() {
            return null != UpdateVersion && !UpdateVersion.isEmpty();
        }

    }

    /**
     * Uses the SetX pattern: SetAdminPassword set to 1 selects AdminPassword.
     */
    public static final class tagOptionAdminSet extends tagRequestType {

        public int SetAdminPassword;/* 1 */
        public String AdminPassword;

        public tagOptionAdminSet() {
            MethodName = METHOD_OPTION_ADMIN_SET;
        }
    }

    public static final class tagOptionAdminSetResponse extends tagRequestType {
        public int SetResponseAdminPassword;
        // 0  Failed
        // 1 Success
        // -1 ERROR

        public tagOptionAdminSetResponse() {
            MethodName = METHOD_OPTION_ADMIN_SET_RESPONSE;
        }
    }

    public static final class tagOptionAdminGet extends tagRequestType {
        /**
         * A flag that asks for the admin password; the reply gives GetResponseAdminPassword and
         * AdminPassword.
         */
        public int GetAdminPassword;

        public tagOptionAdminGet() {
            MethodName = METHOD_OPTION_ADMIN_GET;
        }
    }

    /**
     * Uses 0 for success and -1 for an error, which differs from the *SetResponse fields where 1
     * means success. Read AdminPassword only after a 0.
     */
    public static final class tagOptionAdminGetResponse extends tagRequestType {
        public int GetResponseAdminPassword;//0 - ok to get AdminPassword
        // -1 - error to get AdminPassword
        public String AdminPassword;

        public tagOptionAdminGetResponse() {
            MethodName = METHOD_OPTION_ADMIN_GET_RESPONSE;
        }
    }

    /**
     * The codes listed for RelayPolicy are the RELAY_POLICY_* constants at the end of the file.
     */
    public static final class tagOptionRelayPolicySet extends tagRequestType {
        public int SetRelayPolicy;/* 1 */
        // RELAY_POLICY_REJECT = 0;
        // RELAY_POLICY_AUTO_ACCPET = 1;
        // RELAY_POLICY_NEED_PERMIT  = 2
        public int RelayPolicy;

        public tagOptionRelayPolicySet() {
            MethodName = METHOD_OPTION_RELAY_POLICY_SET;
        }
    }

    public static final class tagOptionRelayPolicySetResponse extends tagRequestType {
        /**
         * Holds the result for the RelayPolicy part of the set request.
         */
        public int SetResponseRelayPolicy;

        public tagOptionRelayPolicySetResponse() {
            MethodName = METHOD_OPTION_RELAY_POLICY_SET_RESPONSE;
        }
    }

    public static final class tagOptionRelayPolicyGet extends tagRequestType {
        public int GetRelayPolicy;

        public tagOptionRelayPolicyGet() {
            MethodName = METHOD_OPTION_RELAY_POLICY_GET;
        }
    }

    /**
     * RelayPolicy holds a RELAY_POLICY_* value and only has meaning when GetResponseRelayPolicy is
     * 0.
     */
    public static final class tagOptionRelayPolicyGetResponse extends tagRequestType {
        public int GetResponseRelayPolicy;//0 - ok to get RelayPolicy
        // -1 - error to get RelayPolicy
        public int RelayPolicy;

        public tagOptionRelayPolicyGetResponse() {
            MethodName = METHOD_OPTION_RELAY_POLICY_GET_RESPONSE;
        }
    }

    /**
     * Sends the chosen resolution as a tagResolutionItem, and SetResolutionSelect set to 1 marks
     * it to be applied.
     */
    public static final class tagOptionRecordSet extends tagRequestType {
        public int SetResolutionSelect;/* 1 */
        public tagResolutionItem ResolutionSelect;

        public tagOptionRecordSet() {
            MethodName = METHOD_OPTION_RECORD_SET;
        }
    }

    public static final class tagOptionRecordSetResponse extends tagRequestType {
        public int SetResponseResolutionSelect;// 0  Failed
        // 1 Success
        // -1 ERROR

        public tagOptionRecordSetResponse() {
            MethodName = METHOD_OPTION_RECORD_SET_RESPONSE;
        }
    }

    /**
     * Has two independent flags, so one request can ask for the current resolution, the list, or
     * both.
     */
    public static final class tagOptionRecordGet extends tagRequestType {

        public int GetResolutionSelect;
        public int GetResolutionList;

        public tagOptionRecordGet() {
            MethodName = METHOD_OPTION_RECORD_GET;
        }
    }

    /**
     * Each value has its own result code, so one part can succeed while the other fails. Check
     * GetResponseResolutionSelect before reading ResolutionSelect, and GetResponseResolutionList
     * before reading ResolutionList.
     */
    public static final class tagOptionRecordGetResponse extends tagRequestType {
        public int GetResponseResolutionSelect;//0 - ok to get ResolutionSelect
        // -1 - error to get ResolutionSelect
        public tagResolutionItem ResolutionSelect;
        public int GetResponseResolutionList;//0 - ok to get ResolutionList
        // -1 - error to get ResolutionList
        public ArrayList<tagResolutionItem> ResolutionList;

        public tagOptionRecordGetResponse() {
            MethodName = METHOD_OPTION_RECORD_GET_RESPONSE;
        }
    }

    /**
     * Holds two flag pairs that can be sent together or alone. SecurityPolicy holds a
     * SECURITY_POLICY_* value from the end of the file, and FixedPassword is chosen by its own
     * SetFixedPassword flag.
     */
    public static final class tagOptionCastPolicySet extends tagRequestType {
        public int SetSecurityPolicy;/* 1 */
        public int SecurityPolicy;
        // 0  SECURITY_POLICY_AUTO_ACCPET
        // 1  SECURITY_POLICY_FIXED_PASSWORD
        // 2  SECURITY_POLICY_RANDOM_PASSWORD
        public int SetFixedPassword;/* 1 */
        public String FixedPassword;// max 32 char

        public tagOptionCastPolicySet() {
            MethodName = METHOD_OPTION_CAST_POLICY_SET;
        }
    }

    /**
     * Has one result per flag of tagOptionCastPolicySet, so each part reports on its own.
     */
    public static final class tagOptionCastPolicySetResponse extends tagRequestType {
        public int SetResponseSecurityPolicy;
        public int SetResponseFixedPassword;

        public tagOptionCastPolicySetResponse() {
            MethodName = METHOD_OPTION_CAST_POLICY_SET_RESPONSE;
        }
    }

    public static final class tagOptionCastPolicyGet extends tagRequestType {
        public int GetSecurityPolicy;
        public int GetFixedPassword;

        public tagOptionCastPolicyGet() {
            MethodName = METHOD_OPTION_CAST_POLICY_GET;
        }
    }

    /**
     * Gives separate success codes for the policy and the password. A failed password read does
     * not make SecurityPolicy invalid.
     */
    public static final class tagOptionCastPolicyGetResponse extends tagRequestType {
        public int GetResponseSecurityPolicy;//0 - ok to get SecurityPolicy
        // -1 - error to get SecurityPolicy
        public int SecurityPolicy;
        public int GetResponseFixedPassword;//0 - ok to get FixedPassword
        // -1 - error to get FixedPassword
        public String FixedPassword;

        public tagOptionCastPolicyGetResponse() {
            MethodName = METHOD_OPTION_CAST_POLICY_GET_RESPONSE;
        }
    }

    /**
     * The ids sent in WallpaperIdList are the keys whose data comes back as tagWallpaperItem
     * entries in tagOptionWallpaperDataGetResponse.
     */
    public static final class tagOptionWallpaperDataGet extends tagRequestType {
        public ArrayList<String> WallpaperIdList;

        public tagOptionWallpaperDataGet() {
            MethodName = METHOD_OPTION_WALLPAPER_DATA_GET;
        }
    }

    /**
     * Is reused by two messages. The wallpaper data reply fills both Id and the Base64 Data, while
     * tagOptionPersonalSet.WallpaperSelect fills only Id.
     */
    public static class tagWallpaperItem {
        public String Id;
        public String Data;//Base64
    }

    public static final class tagOptionWallpaperDataGetResponse extends tagRequestType {
        public ArrayList<tagWallpaperItem> WallpaperList;

        public tagOptionWallpaperDataGetResponse() {
            MethodName = METHOD_OPTION_WALLPAPER_DATA_GET_RESPONSE;
        }
    }

    /**
     * Holds three independent flag pairs: name, wallpaper choice and language. Each has its own
     * result in tagOptionPersonalSetResponse.
     */
    public static final class tagOptionPersonalSet extends tagRequestType {
        public int SetName;/* 1 */
        public String Name;
        public int SetWallpaperSelect;/* 1 */
        public tagWallpaperItem WallpaperSelect;//Id Only
        public int SetLanguageSelect;/* 1 */
        public String LanguageSelect;// EN/SimpleChinese/TraditionalChinese

        public tagOptionPersonalSet() {
            MethodName = METHOD_OPTION_PERSONAL_SET;
        }
    }

    public static final class tagOptionPersonalSetResponse extends tagRequestType {
        public int SetResponseName;
        public int SetResponseWallpaperSelect;
        public int SetResponseLanguageSelect;
        /**
         * Is returned next to SetResponseWallpaperSelect and holds a wallpaper id as a plain
         * string.
         */
        public String ResponseWallpaperId;

        public tagOptionPersonalSetResponse() {
            MethodName = METHOD_OPTION_PERSONAL_SET_RESPONSE;
        }
    }

    /**
     * Has five flags, each asking for one value; the reply gives a status code for each.
     */
    public static final class tagOptionPersonalGet extends tagRequestType {
        public int GetName;
        public int GetWallpaperIdSelect;
        public int GetWallpaperIdList;
        public int GetLanguageSelect;
        public int GetLanguageList;

        public tagOptionPersonalGet() {
            MethodName = METHOD_OPTION_PERSONAL_GET;
        }
    }

    /**
     * Each value comes after its own status code, where 0 means it is valid and -1 means it could
     * not be read. WallpaperIdList gives ids that can be sent in tagOptionWallpaperDataGet to
     * fetch the image data.
     */
    public static final class tagOptionPersonalGetResponse extends tagRequestType {
        public int GetResponseName;//0 - ok to get Name
        // -1 - error to get Name
        public String Name;
        public int GetResponseWallpaperIdSelect;//0 - ok to get WallpaperIdSelect
        // -1 - error to get WallpaperIdSelect
        public String WallpaperIdSelect;
        public int GetResponseWallpaperIdList;//0 - ok to get WallpaperIdList
        // -1 - error to get WallpaperIdList
        public ArrayList<String> WallpaperIdList;
        public int GetResponseLanguageSelect;//0 - ok to get LanguageSelect
        //-1 - error to get LanguageSelect
        public String LanguageSelect;
        public int GetResponseLanguageList;//0 - ok to get LanguageList
        //-1 - error to get LanguageList
        public ArrayList<String> LanguageList;

        public tagOptionPersonalGetResponse() {
            MethodName = METHOD_OPTION_PERSONAL_GET_RESPONSE;
        }
    }

    /**
     * Has only the two-argument constructor, so any code that creates one must give both sizes.
     */
    public static class tagResolutionItem {
        public int Width;
        public int Height;

        public tagResolutionItem(int nWidth, int nHeight) {
            Width = nWidth;
            Height = nHeight;
        }

        /**
         * Joins the width and height with an "x": Width 1920 and Height 1080 give "1920x1080".
         */
        public String toString(){
            return Width+"x"+Height;
        }
    }

    /**
     * Holds two flag pairs. PowerSaveSelect uses the minute values listed in
     * tagOptionDisplayGetResponse, where 0 means never.
     */
    public static final class tagOptionDisplaySet extends tagRequestType {

        public int SetResolutionSelect;/* 1 */
        public tagResolutionItem ResolutionSelect;
        public int SetPowerSaveSelect;/* 1 */
        public int PowerSaveSelect;

        public tagOptionDisplaySet() {
            MethodName = METHOD_OPTION_DISPLAY_SET;
        }
    }

    public static final class tagOptionDisplaySetResponse extends tagRequestType {

        public int SetResponseResolutionSelect;// 0  Failed ,1 Success,-1 ERROR
        /**
         * Uses the same 0, 1 and -1 codes as SetResponseResolutionSelect above.
         */
        public int SetResponsePowerSaveSelect;

        public tagOptionDisplaySetResponse() {
            MethodName = METHOD_OPTION_DISPLAY_SET_RESPONSE;
        }
    }

    /**
     * Has four flags that ask for the current value and the list of options, for both resolution
     * and power save.
     */
    public static final class tagOptionDisplayGet extends tagRequestType {

        public int GetResolutionSelect;
        public int GetResolutionList;
        public int GetPowerSaveSelect;
        public int GetPowerSaveList;

        public tagOptionDisplayGet() {
            MethodName = METHOD_OPTION_DISPLAY_GET;
        }
    }

    /**
     * Each of the four values has its own status code. PowerSaveList holds the allowed minute
     * counts in the same units as PowerSaveSelect.
     */
    public static final class tagOptionDisplayGetResponse extends tagRequestType {

        public int GetResponseResolutionSelect; //0 - ok to get ResolutionSelect // -1 - error to get ResolutionSelect
        public tagResolutionItem ResolutionSelect;
        public int GetResponseResolutionList;//0 - ok to get ResolutionList // -1 - error to get ResolutionList
        public ArrayList<tagResolutionItem> ResolutionList;
        public int GetResponsePowerSaveSelect;//0 - ok to get PowerSaveSelect
        // -1 - error to get PowerSaveSelect
//         5=5min
//         15=15min
//         30=30min
//         60=1hour
//         0=never
        public int PowerSaveSelect;
        public int GetResponsePowerSaveList;//0 - ok to get PowerSaveList

        // -1 - error to get PowerSaveList
        public ArrayList<Integer> PowerSaveList;

        public tagOptionDisplayGetResponse() {
            MethodName = METHOD_OPTION_DISPLAY_GET_RESPONSE;
        }
    }

    /**
     * Each Set flag covers a group of fields. SetDate covers Year, Month and Day together, and
     * SetTime covers Second, Minute and Hour, so a date or time is always sent whole.
     */
    public static final class tagOptionTimeSet extends tagRequestType {
        public int SetZoneSelect;/* 1 */
        public String ZoneSelect;
        public int SetAutoZone;/* 1 */
        public int AutoZone;
        public int SetUse24Hour;/* 1 */
        public int Use24Hour;
        public int SetAutoDateTime;/* 1 */
        public int AutoDateTime;
        public int SetDate;/* 1 */
        public int Year;
        public int Month;
        public int Day;
        public int SetTime;/* 1 */
        public int Second;
        public int Minute;
        public int Hour;

        public tagOptionTimeSet() {
            MethodName = METHOD_OPTION_TIME_SET;
        }
    }

    /**
     * Has one result per flag group of tagOptionTimeSet. The 0, 1 and -1 codes noted on the first
     * field apply to each.
     */
    public static final class tagOptionTimeSetResponse extends tagRequestType {
        public int SetResponseZoneSelect;// 0  Failed
        // 1 Success
        // -1 ERROR
        public int SetResponseAutoZone;
        public int SetResponseUse24Hour;
        public int SetResponseAutoDateTime;
        public int SetResponseDate;
        public int SetResponseTime;

        public tagOptionTimeSetResponse() {
            MethodName = METHOD_OPTION_TIME_SET_RESPONSE;
        }
    }

    /**
     * GetZoneList has no field of its own in the set request, because the zone list can only be
     * read.
     */
    public static final class tagOptionTimeGet extends tagRequestType {
        public int GetZoneSelect;
        public int GetZoneList;
        public int GetAutoZone;
        public int GetUse24Hour;
        public int GetAutoDateTime;
        public int GetDate;
        public int GetTime;

        public tagOptionTimeGet() {
            MethodName = METHOD_OPTION_TIME_GET;
        }
    }

    /**
     * Holds status codes first, then values. Each value, or group such as Year, Month and Day, is
     * valid only when its status code is 0. ZoneSelect and ZoneList hold full tagZoneItem entries,
     * while the set request sends only a zone id string.
     */
    public static final class tagOptionTimeGetResponse extends tagRequestType {
        public int GetResponseZoneSelect;
        public int GetResponseZoneList;

        public int GetResponseAutoZone;
        public int GetResponseUse24Hour;
        public int GetResponseAutoDateTime;
        public int GetResponseDate;
        public int GetResponseTime;

        public tagZoneItem ZoneSelect;
        public ArrayList<tagZoneItem> ZoneList;
        public int AutoZone;
        public int Use24Hour;
        public int AutoDateTime;
        public int Year;
        public int Month;
        public int Day;
        public int Second;
        public int Minute;
        public int Hour;

        public tagOptionTimeGetResponse() {
            MethodName = METHOD_OPTION_TIME_GET_RESPONSE;
        }
    }

    /**
     * Is the only type here that implements Serializable, so it can pass through Java
     * serialization.
     */
    public static class tagZoneItem implements Serializable {
        /**
         * A fixed serialVersionUID keeps older serialized forms readable after compatible changes
         * to the class.
         */
        private static final long serialVersionUID = 1L;
        public String Id;// Zone Id
        public String DisplayName;// Display Name
        /**
         * Is given in milliseconds: a zone eight hours ahead has 8 × 3600 × 1000 = 28800000.
         */
        public int Offset;// Offset from Greenwich time, in milliseconds
    }

    /**
     * Holds eight independent flag pairs that can be combined in one request. WorkingMode takes
     * NETWORK_WORKINGMODE_* values. DeleteWifiConfigNetworkId names a saved network by its
     * tagWifiConfig.WifiNetworkId. Modify, add and connect each send a whole tagWifiConfig.
     */
    public static final class tagOptionNetworkSet extends tagRequestType {
        public int SetWorkingMode;/* 1 */
        public int WorkingMode;//NETWORK_WORKINGMODE_WLAN = 0;NETWORK_WORKINGMODE_AP    = 1;

        public int SetWifiOnOff;/* 1 */
        public int WifiOnOff;

        public int SetEthernetConfig;/* 1 */
        public tagIpConfig EthernetConfig;

        public int SetDeleteWifiConfig;/* 1 */
        public int DeleteWifiConfigNetworkId;

        public int SetModifyWifiConfig;/* 1 */
        public tagWifiConfig ModifyWifiConfig;

        public int SetAddWifiConfig;/* 1 */
        public tagWifiConfig AddWifiConfig;

        public int SetConnectWifiConfig;/* 1 */
        public tagWifiConfig ConnectWifiConfig;

        public int SetAPConfig;/* 1 */
        public tagAPConfig APConfig;

        public tagOptionNetworkSet() {
            MethodName = METHOD_OPTION_NETWORK_SET;
        }
    }

    /**
     * Each field reports one part of tagOptionNetworkSet with the 0 or 1 codes noted above.
     */
    public static final class tagOptionNetworkSetResponse extends tagRequestType {
        // 0 Failed
        // 1 Success
        public int SetResponseWorkingMode;
        public int SetResponseEthernetConfig;
        public int SetResponseDeleteWifiConfig;
        public int SetResponseModifyWifiConfig;
        public int SetResponseAddWifiConfig;
        public int SetResponseConnectWifiConfig;
        public int SetResponseAPConfig;

        public tagOptionNetworkSetResponse() {
            MethodName = METHOD_OPTION_NETWORK_SET_RESPONSE;
        }
    }

    /**
     * Has four flags, and the matching status codes in the reply come back under the same
     * suffixes.
     */
    public static final class tagOptionNetworkGet extends tagRequestType {

        public int GetWorkingMode;
        public int GetEthernetConfig;
        public int GetWifiList;
        public int GetAPConfig;

        public tagOptionNetworkGet() {
            MethodName = METHOD_OPTION_NETWORK_GET;
        }
    }

    /**
     * Check each GetResponse code before reading its value: WorkingMode, EthernetConfig, WifiList
     * and APConfig.
     */
    public static final class tagOptionNetworkGetResponse extends tagRequestType {

        public int GetResponseWorkingMode;
        public int GetResponseEthernetConfig;
        public int GetResponseWifiList;
        public int GetResponseApConfig;

        public int WorkingMode;
        public tagAPConfig APConfig;
        public ArrayList<tagWifiConfig> WifiList;
        public tagIpConfig EthernetConfig;

        public tagOptionNetworkGetResponse() {
            MethodName = METHOD_OPTION_NETWORK_GET_RESPONSE;
        }
    }

    /**
     * APBand uses the NETWORK_AP_BAND_* codes and APEncryptionMode the
     * NETWORK_AP_ENCRYPTION_MODE_* codes. APChannel 0 is NETWORK_AP_CHANNEL_AUTO.
     */
    public static final class tagAPConfig {

        public int APBand;// AP_BAND_24 = 0 ;AP_BAND_5  = 1
        public int APChannel;
        public String APSsid;
        public String APPassword;
        public int APEncryptionMode;//EncryptionMode_None = 0;EncryptionMode_WPA  = 1
    }

    /**
     * Describes a Wi-Fi network both in scan lists and in set requests. WifiSecurity takes
     * NETWORK_WIFI_SECURITY_* values and WifiStatus takes NETWORK_WIFI_STATUS_* values.
     * WifiNetworkId is the key used to delete or change a saved entry.
     */
    public static class tagWifiConfig {

        public String WifiSsid;
        public int WifiRssiLevel;
        public int WifiSecurity;//WIFI_SECURITY_NONE = 0;WIFI_SECURITY_WEP  = 1;WIFI_SECURITY_PSK  = 2;
        public int WifiNetworkId;// not visible , but they would use it for modify or delete etc.

        public String WifiPassword;
        public int WifiStatus;
        public tagIpConfig IpConfig;
    }

    /**
     * IpAssignment takes NETWORK_IPASSIGNMENT_STATIC (0) or NETWORK_IPASSIGNMENT_DHCP (1).
     * StaticIpConfig and DhcpInfo are separate objects that share one field layout.
     */
    public static class tagIpConfig {

        public int IpAssignment;
        public tagStaticIpConfig StaticIpConfig;
        public tagDhcpInfo DhcpInfo;
    }

    /**
     * The defaults mark "unset": null addresses and PrefixLength -1. A prefix of 24, for example,
     * stands for the mask 255.255.255.0. DNSServers starts as an empty list, not null, so servers
     * can be added straight away.
     */
    public static class tagStaticIpConfig {
        public String IpAddress = null;
        public int PrefixLength = -1;
        public String Gateway = null;
        public ArrayList<String> DNSServers = new ArrayList<String>();
    }

    /**
     * Adds no fields and reuses the static layout, with its defaults, under its own type.
     */
    public static class tagDhcpInfo extends tagStaticIpConfig {

    }

    /**
     * Carries free-form type and value strings. toString prints both, and null fields show as
     * "null".
     */
    public static final class tagOptionDebugMode extends tagRequestType {

        public String type;
        public String value;

        public tagOptionDebugMode() {
            MethodName = METHOD_OPTION_DEBUG_MODE;
        }

        public String toString() {
            return "tagOptionDebugMode [type=" + type + ", value=" + value + "]";
        }

    }

    /**
     * Echoes type and value and adds a Result code; toString prints all three in field order.
     */
    public static final class tagOptionDebugModeResponse extends tagRequestType {

        public String type;
        public int Result;
        public String value;

        public tagOptionDebugModeResponse() {
            MethodName = METHOD_OPTION_DEBUG_MODE_RESPONSE;
        }

        public String toString() {
            return "tagOptionDebugModeResponse [type=" + type + ", Result=" + Result + ", value="
                    + value + "]";
        }

    }

    /**
     * These codes are the values of the int fields in the network classes above, such as
     * IpAssignment, WorkingMode, WifiSecurity, APBand, APChannel, APEncryptionMode and WifiStatus.
     */
    public static final int NETWORK_IPASSIGNMENT_STATIC =                  0;
    public static final int NETWORK_IPASSIGNMENT_DHCP =                    1;

    public static final int NETWORK_WORKINGMODE_WLAN           =           0;
    public static final int NETWORK_WORKINGMODE_AP             =           1;

    public static final int NETWORK_WIFI_SECURITY_NONE         =           0;
    public static final int NETWORK_WIFI_SECURITY_WEP          =           1;
    public static final int NETWORK_WIFI_SECURITY_PSK          =           2;

    public static final int NETWORK_AP_BAND_24                 =           0;
    public static final int NETWORK_AP_BAND_5                  =           1;

    public static final int NETWORK_AP_CHANNEL_AUTO          =             0;

    public static final int NETWORK_AP_ENCRYPTION_MODE_NONE   =          0;
    public static final int NETWORK_AP_ENCRYPTION_MODE_WPA     =         1;

    public static final int NETWORK_WIFI_STATUS_NONE                  =    0;
    public static final int NETWORK_WIFI_STATUS_CONNECTED             =    1;
    public static final int NETWORK_WIFI_STATUS_SAVED_AND_IN_RANGE    =    2;
    public static final int NETWORK_WIFI_STATUS_SAVED_NOT_IN_RANGE    =    3;
    public static final int NETWORK_WIFI_STATUS_CONNECTING            =    4;

    /**
     * These are not final, unlike the constants around them. Any code that assigns one changes the
     * value for every reader.
     */
    public static int VALUE_TURN_ON = 1;
    public static int VALUE_TURN_OFF = 0;

    public static int VALUE_YES = 1;
    public static int VALUE_NO = 0;


    public static int VALUE_ERROR = -1;

    /**
     * These are specific error codes numbered from -100 down. They stay apart from the generic
     * VALUE_ERROR (-1) and from the small result codes used in the messages.
     */
    public static int VALUE_ERROR_NETWORKID_NOT_FOUND = -100;
    public static int VALUE_ERROR_SSID_NOT_FOUND = -101;
    public static int VALUE_ERROR_PARAM_INVALID = -102;
    public static int VALUE_ERROR_OPERATION_FREQUENT = -103;
    /**
     * The value in DownloadUpdateResult of tagOptionSystemDownloadUpdateResponse uses these codes.
     */
    public static final int DOWNLOAD_UPDATE_FINISHED = 0;
    public static final int DOWNLOAD_UPDATE_WORKING = 1;

    public static final int DOWNLOAD_UPDATE_ERROR_UNABLE_CONNECT_SERVICE = -1;
    public static final int DOWNLOAD_UPDATE_ERROR_STORAGE_NOT_WRITE = -2;
    public static final int DOWNLOAD_UPDATE_ERROR_STORAGE_SPACE_FULL = -3;
    public static final int DOWNLOAD_UPDATE_ERROR_NOT_HAVE_UPDATE = -4;

    /**
     * tagOptionSystemInstallUpdateResponse uses these codes. Success is the single positive value
     * 1.
     */
    public static final int INSTALL_UPDATE_ERROR_NOT_HAVE_UPDATE = -1;
    public static final int INSTALL_UPDATE_ERROR_NOT_DOWNLOAD_FINISH = -2;
    public static final int INSTALL_UPDATE_ERROR_PARSE_ERROR = -3;
    public static final int INSTALL_UPDATE_WILL_DO = 1;

    /**
     * This group is separate from DOWNLOAD_UPDATE_*, although both use 0 and 1. isDownloadFinished
     * tests against IDLE from this group.
     */
    public static final int DOWNLOAD_UPDATE_STATUS_IDLE =0;
    public static final int DOWNLOAD_UPDATE_STATUS_WORKING=1;
    public static final int DOWNLOAD_UPDATE_STATUS_ERR_NETWORK=-1;

    /**
     * CheckUpdateResult of tagOptionSystemCheckUpdateResponse uses these codes.
     */
    public static final int CHECK_UPDATE_NOT_HAVE_UPDATE = 0;
    public static final int CHECK_UPDATE_FIND_UPDATE = 1;
    public static final int CHECK_UPDATE_ERROR_UNABLE_CONNECT_SERVICE = -1;
    public static final int CHECK_UPDATE_ERROR_TIMEOUT = -2;

    /**
     * SecurityPolicy in the cast policy set and get messages uses these codes.
     */
    public static final int SECURITY_POLICY_AUTO_ACCPET        =       0;
    public static final int SECURITY_POLICY_FIXED_PASSWORD      =       1;
    public static final int SECURITY_POLICY_RANDOM_PASSWORD   =         2;

    /**
     * RelayPolicy in the relay policy set and get messages uses these codes.
     */
    public static final int RELAY_POLICY_REJECT           =               0;
    public static final int RELAY_POLICY_AUTO_ACCPET           =          1;
    public static final int RELAY_POLICY_NEED_PERMIT          =           2;
}
