/*
 * Gson target for the maintenance response: an optional maintenance object holding a title and a
 * description.
 */
package com.galratix.games.api.store;

import com.google.gson.annotations.SerializedName;

public class MaintenanceInfoModel {

    /**
     * Null when the response has no maintenance key.
     */
    @SerializedName("maintenance")
    private Maintenance maintenance;

    public Maintenance getMaintenance() {
        return maintenance;
    }

    public static class Maintenance {
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
