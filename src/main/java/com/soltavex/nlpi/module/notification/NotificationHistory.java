/*
 * Holds one delivered notification: its text, image and push time. It also records its kind, its
 * read state, and the geofence, beacon, POI and book exhibition details that came with it. The
 * setters are private, so instances are made only through the nested Builder. Each Builder call
 * writes straight into a single instance and returns the builder for chaining. The type is
 * Serializable and has no Gson annotations.
 */
package com.soltavex.nlpi.module.notification;

import java.io.Serializable;

public class NotificationHistory implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String imageUrl;
    /**
     * Boxed, so getLastPushInMillis returns null until the builder sets it, while the private
     * setter stores an unboxed long.
     */
    private Long lastPushInMillis;
    private NotificationType type;
    /**
     * Defaults to false when the builder never calls setUnread.
     */
    private boolean isUnread;
    private String geoFenceInfoKey;
    private String major;
    private String minor;
    /**
     * Kept as a String rather than a boolean; callers compare its text themselves.
     */
    private String isPoi;
    private String poiId;
    private String pushId;
    private String is_book_exh;
    private String be_id;
    private String be_title;

    public String getId() {
        return id;
    }

    /**
     * The private setters keep the object unchangeable from outside; only Builder, as a nested
     * class, may call them.
     */
    private void setId( String id ) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    private void setTitle( String title ) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    private void setDesc( String desc ) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    private void setImageUrl( String imageUrl ) {
        this.imageUrl = imageUrl;
    }

    public Long getLastPushInMillis() {
        return lastPushInMillis;
    }

    /**
     * Takes a primitive long, so the Builder's Long argument is unboxed on the way in.
     */
    private void setLastPushInMillis( long lastPushInMillis ) {
        this.lastPushInMillis = lastPushInMillis;
    }

    public NotificationType getType() {
        return type;
    }

    private void setType( NotificationType type ) {
        this.type = type;
    }

    public boolean isUnread() {
        return isUnread;
    }

    private void setUnread( boolean unread ) {
        isUnread = unread;
    }

    public String getGeoFenceInfoKey() {
        return geoFenceInfoKey;
    }

    private void setGeoFenceInfoKey( String geoFenceInfoKey ) {
        this.geoFenceInfoKey = geoFenceInfoKey;
    }

    public String getMajor() {
        return major;
    }

    private void setMajor( String major ) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    private void setMinor( String minor ) {
        this.minor = minor;
    }

    public String getIsPoi() {
        return isPoi;
    }

    private void setIsPoi( String isPoi ) {
        this.isPoi = isPoi;
    }

    public String getPoiId() {
        return poiId;
    }

    private void setPoiId( String poiId ) {
        this.poiId = poiId;
    }

    public String getPushId() {
        return pushId;
    }

    private void setPushId( String pushId ) {
        this.pushId = pushId;
    }

    public String getIsBookExh() {
        return is_book_exh;
    }

    private void setIsBookExh( String is_book_exh ) {
        this.is_book_exh = is_book_exh;
    }

    public String getBeId() {
        return be_id;
    }

    private void setBeId( String be_id ) {
        this.be_id = be_id;
    }

    public String getBeTitle() {
        return be_title;
    }

    private void setBeTitle( String be_title ) {
        this.be_title = be_title;
    }

    // builder
    public static class Builder {
        /**
         * The single instance that every setter writes into. It is made once in the constructor,
         * so all calls on one builder affect the same object.
         */
        private NotificationHistory notificationHistory;

        public Builder() {
            this.notificationHistory = new NotificationHistory();
        }

        public Builder setId( String id ) {
            notificationHistory.setId( id );
            return this;
        }

        public Builder setTitle( String title ) {
            notificationHistory.setTitle( title );
            return this;
        }

        public Builder setDesc( String desc ) {
            notificationHistory.setDesc( desc );
            return this;
        }

        public Builder setImageUrl( String imageUrl ) {
            notificationHistory.setImageUrl( imageUrl );
            return this;
        }

        /**
         * A null argument throws NullPointerException when it is unboxed for the private long
         * setter. Leave this call out to keep the value null.
         */
        public Builder setLastPushInMillis( Long lastPushInMillis ) {
            notificationHistory.setLastPushInMillis( lastPushInMillis );
            return this;
        }

        public Builder setType( NotificationType type ) {
            notificationHistory.setType( type );
            return this;
        }

        /**
         * A later call overwrites an earlier one; the last value given wins, as for every setter
         * here.
         */
        public Builder setUnread( boolean unread ) {
            notificationHistory.setUnread( unread );
            return this;
        }

        public Builder setGeoFenceInfoKey( String geoFenceInfoKey ) {
            notificationHistory.setGeoFenceInfoKey( geoFenceInfoKey );
            return this;
        }

        public Builder setMajor( String major ) {
            notificationHistory.setMajor( major );
            return this;
        }

        public Builder setMinor( String minor ) {
            notificationHistory.setMinor( minor );
            return this;
        }

        public Builder setIsPoi( String isPoi ) {
            notificationHistory.setIsPoi( isPoi );
            return this;
        }

        public Builder setPoiId( String poiId ) {
            notificationHistory.setPoiId( poiId );
            return this;
        }

        public Builder setPushId( String pushId ) {
            notificationHistory.setPushId( pushId );
            return this;
        }

        public Builder setIsBookExh( String is_book_exh ) {
            notificationHistory.setIsBookExh( is_book_exh );
            return this;
        }

        public Builder setBeId( String be_id ) {
            notificationHistory.setBeId( be_id );
            return this;
        }

        public Builder setBeTitle( String be_title ) {
            notificationHistory.setBeTitle( be_title );
            return this;
        }


        /**
         * Returns the same instance on every call, not a copy. Setters called on this builder
         * after build still change the returned object, and building twice yields one shared
         * object.
         */
        public NotificationHistory build() {
            return notificationHistory;
        }
    }
}
