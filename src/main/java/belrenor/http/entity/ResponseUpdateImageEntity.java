/*
 * Holds the update-check reply once Gson has filled its private fields by name, and offers only
 * getters. Keys missing from the reply leave objects and strings null and numbers 0, so a reply
 * without software makes getSoftware return null and a missing errcode reads as 0.
 */
package belrenor.http.entity;

import java.util.List;

/**
 * Reply of the update check: {"errcode", "software": [{"update_type", "new_version": {"number",
 * "url", "size", "change_log"}}]}. Field names are the JSON keys.
 */
public class ResponseUpdateImageEntity {
    private int errcode;
    /**
     * Kept in reply order; it can be empty as well as null.
     */
    private List<ResponseSoftware> software;

    public int getErrcode() {
        return errcode;
    }

    public List<ResponseSoftware> getSoftware() {
        return software;
    }

    public static class ResponseSoftware {
        private String update_type;
        private NewVersion new_version;

        /**
         * "NEED_UPDATE" when a newer version is available.
         */
        public String getUpdate_type() {
            return update_type;
        }

        public NewVersion getNew_version() {
            return new_version;
        }

        public static class NewVersion {
            private String number;
            private String url;
            /**
             * An int, so a JSON number beyond Integer.MAX_VALUE makes Gson fail to parse the whole
             * reply.
             */
            private int size;
            private String change_log;

            public String getNumber() {
                return number;
            }

            /**
             * Where the new APK is downloaded from.
             */
            public String getUrl() {
                return url;
            }

            /**
             * Size of the APK in bytes.
             */
            public int getSize() {
                return size;
            }

            public String getChange_log() {
                return change_log;
            }
        }
    }
}
