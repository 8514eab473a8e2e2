/*
 * Builds the JSON body of the update check. Callers fill the top object and its nested DeviceInfo
 * and RequestSoftware objects through setters, and Gson writes the private fields under their own
 * names. Gson leaves out fields that are still null, so anything never set is missing from the
 * JSON rather than sent as null.
 */
package belrenor.http.entity;

import java.util.ArrayList;

/**
 * Body of the update check: {"version", "devinfo": {...}, "software": [{...}]}. Field names are
 * the JSON keys.
 */
public class RequestUpdateImageEntity {
    private String version;
    private DeviceInfo devinfo;
    /**
     * Written as a JSON array; the setter keeps the caller's list itself, so items added before
     * serialising still appear.
     */
    private ArrayList<RequestSoftware> software;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDevinfo(DeviceInfo devinfo) {
        this.devinfo = devinfo;
    }

    public void setSoftware(ArrayList<RequestSoftware> software) {
        this.software = software;
    }

    public static class DeviceInfo {
        private String platform;
        private String ethmac;
        private String hwid;
        /**
         * Every device field is a String, lat and lng included, so each is written as a quoted
         * JSON string.
         */
        private String secret;
        private String sn;
        private String spn;
        private String pn;
        private String hwModel;
        private String lat;
        private String lng;
        private String lang;

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setEthmac(String ethmac) {
            this.ethmac = ethmac;
        }

        public void setHwid(String hwid) {
            this.hwid = hwid;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSpn(String spn) {
            this.spn = spn;
        }

        public void setPn(String pn) {
            this.pn = pn;
        }

        public void setHwModel(String hwModel) {
            this.hwModel = hwModel;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }
    }

    public static class RequestSoftware {
        /**
         * id is a String, so a numeric id such as Common.s_nUninstID must be turned into text
         * before setId.
         */
        private String id;
        private String branch;
        private String name;
        private String version;

        public void setId(String id) {
            this.id = id;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
