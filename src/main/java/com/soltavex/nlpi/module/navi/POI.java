/*
 * Holds one point of interest on a map, filled either by Gson from the JSON keys named in
 * @SerializedName or by the nested Builder, and made Serializable so a whole instance can go
 * through Java serialization. The integer TYPE_ constants give each known category a code, and
 * getPOIType turns the free-text type field into one of them, storing both the code and a drawable
 * id in instance fields. getPOIIconRes runs that mapping before reading the icon, so callers never
 * have to call getPOIType first. All setters are private, so outside this class a POI is only
 * filled through Builder before build hands it out.
 */
package com.soltavex.nlpi.module.navi;

import com.google.gson.annotations.SerializedName;
import com.soltavex.nlpi.R;

import java.io.Serializable;

/**
 * Every field is read through a getter; the only writers are the private setters used by Builder,
 * Gson's reflection, and getPOIType, which also updates poiType and poiIconResId each time it
 * runs.
 */
public class POI implements Serializable {
    /**
     * Codes run from 0 upward without gaps up to TYPE_MAP_TEXT at 83, and getPOIType returns
     * exactly one of them, or the unchanged poiType when type is null. TYPE_UNKNOWN is the code
     * for any non-null type string that no case matches.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_EMERGENCY_EXIT = 1;
    public static final int TYPE_ELEVATOR = 2;
    public static final int TYPE_STAIRS = 3;
    public static final int TYPE_PARKING_SPACE = 4;
    public static final int TYPE_CAR_ENTRANCE = 5;
    public static final int TYPE_MALE_TOILET = 6;
    public static final int TYPE_FEMALE_TOILET = 7;
    public static final int TYPE_ACCESSIBLE_TOILET = 8;
    public static final int TYPE_REST_STATION = 9;
    public static final int TYPE_ACCESSIBLE_PARKING = 10;
    public static final int TYPE_AED = 11;
    public static final int TYPE_CHILD_TOILET = 12;
    public static final int TYPE_BOOKS_DEDICATED_ELEVATOR = 13;
    public static final int TYPE_HYDRANT = 14;
    public static final int TYPE_ACCESSIBLE_RAMP = 15;
    public static final int TYPE_ACCESSIBLE_SPECIAL_SEATS = 16;
    public static final int TYPE_WHEELCHAIR_CHARGING_STATION = 17;
    public static final int TYPE_BREAST_FEEDING_ROOM = 18;
    public static final int TYPE_ESCAPE_SLING = 19;
    public static final int TYPE_PARENT_CHILD_TOILET = 20;
    public static final int TYPE_RECEPTION_DESK = 21;
    public static final int TYPE_SEARCH_AREA = 22;
    public static final int TYPE_BOOKSELF = 23;
    public static final int TYPE_COPY_ROOM = 24;
    public static final int TYPE_CONFERENCE_ROOM = 25;
    public static final int TYPE_READING_MACHINE = 26;
    public static final int TYPE_KIOSK = 27;
    public static final int TYPE_DIGITAL_LEISURE_PLATFORM = 28;
    public static final int TYPE_AUTO_RETURN_BOOK = 29;
    public static final int TYPE_BOOKING_MACHINE = 30;
    public static final int TYPE_STORY_HOUSE = 31;
    public static final int TYPE_STUDY_ROOM = 32;
    public static final int TYPE_ADMINISTRATION_ENTRANCE = 33;
    public static final int TYPE_SHOPPING_ENTRANCE = 34;
    public static final int TYPE_LARGE_ARTWORK = 35;
    public static final int TYPE_SMALL_ARTWORK = 36;
    public static final int TYPE_AUTOMATIC_PAY_STATION = 37;
    public static final int TYPE_BUS_STOP = 38;
    public static final int TYPE_PANTRY = 39;
    public static final int TYPE_SELF_BORROW = 40;
    public static final int TYPE_AV_ROOM = 41;
    public static final int TYPE_FRIENDLY_SEAT = 42;
    public static final int TYPE_ENTRANCE = 43;
    public static final int TYPE_EXTINGUISHER = 44;
    public static final int TYPE_VISUAL_GUIDER = 45;
    public static final int TYPE_SPECIAL_AREA = 46;
    public static final int TYPE_WALL = 47;
    public static final int TYPE_GUIDE_EXHIBIT = 48;
    /**
     * The TYPE_Z constants keep the same order as their string cases in getPOIType, and each is
     * matched by a type string with the same suffix, for example "Z0101" gives 49.
     */
    public static final int TYPE_Z0101 = 49;
    public static final int TYPE_Z0102 = 50;
    public static final int TYPE_Z0103 = 51;
    public static final int TYPE_Z0104 = 52;
    public static final int TYPE_Z0105 = 53;
    public static final int TYPE_Z0106 = 54;
    public static final int TYPE_Z0201 = 55;
    public static final int TYPE_Z0202 = 56;
    public static final int TYPE_Z0203 = 57;
    public static final int TYPE_Z0204 = 58;
    public static final int TYPE_Z0205 = 59;
    public static final int TYPE_Z0206 = 60;
    public static final int TYPE_Z0207 = 61;
    public static final int TYPE_Z0208 = 62;
    public static final int TYPE_Z0209 = 63;
    public static final int TYPE_Z0210 = 64;
    public static final int TYPE_Z0211 = 65;
    public static final int TYPE_Z0301 = 66;
    public static final int TYPE_Z0302 = 67;
    public static final int TYPE_Z0303 = 68;
    public static final int TYPE_Z0304 = 69;
    public static final int TYPE_Z0305 = 70;
    public static final int TYPE_Z0306 = 71;
    public static final int TYPE_Z0307 = 72;
    public static final int TYPE_Z0308 = 73;
    public static final int TYPE_Z0309 = 74;
    public static final int TYPE_Z0401 = 75;
    public static final int TYPE_Z0402 = 76;
    public static final int TYPE_Z0403 = 77;
    public static final int TYPE_Z0404 = 78;
    public static final int TYPE_Z0501 = 79;
    public static final int TYPE_Z0502 = 80;
    public static final int TYPE_Z0503 = 81;
    public static final int TYPE_Z0504 = 82;

    /**
     * This is the one type string held in a constant. getPOIType matches it as a case label, which
     * only works because the constant is a compile-time String.
     */
    public static final String TYPE_STR_GUIDE_EXHIBIT = "poi_type_guide_exhibit";

    /**
     * Declared apart from the others but continues the numbering after TYPE_Z0504 at 82. Its case
     * in getPOIType leaves the icon untouched.
     */
    public static final int TYPE_MAP_TEXT = 83;

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("desc")
    private String desc;
    @SerializedName("type")
    private String type;
    @SerializedName("type_zh")
    private String typeZh;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;
    /**
     * These three flags are strings, not booleans. Builder writes "Y" or "N", while Gson stores
     * whatever string the JSON carries.
     */
    @SerializedName("is_entrance")
    private String isEntrance;
    @SerializedName("is_door")
    private String isDoor;
    @SerializedName("is_show")
    private String isShow;
    /**
     * Unlike the flags above, this one is a real boolean, so under Gson a missing key leaves it
     * false.
     */
    @SerializedName("is_exhibit")
    private boolean isExhibit;
    /**
     * Left null when the JSON has no "exhibit" key or Builder.setExhibits is never called, so
     * callers of getExhibits must handle null.
     */
    @SerializedName("exhibit")
    private Exhibit[] exhibits;
    private int guideOrder;
    private String exhibitContent;
    private String exhibitImageURL;
    private String floorNumber;
    /**
     * No Builder method sets this, so a POI made by Builder always returns null from
     * getZoomLevelData.
     */
    @SerializedName("zoom_level")
    private ZoomLevel zoomLevelData;



    /**
     * Both start at -1 as a "not yet mapped" marker and are overwritten by getPOIType. They are
     * not transient, so Java serialization carries their current values along.
     */
    private int poiType = -1;
    private int poiIconResId = -1;

    /**
     * Public no-argument constructor. Gson uses it when one exists, so the -1 initial values above
     * also hold for parsed instances.
     */
    public POI() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getTypeZh() {
        return typeZh;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the raw string. A POI from Builder holds "Y" or "N", but a parsed one may hold any
     * value or null.
     */
    public String getIsEntrance() {
        return isEntrance;
    }

    public String getIsDoor() {
        return isDoor;
    }

    public String getIsShow() {
        return isShow;
    }

    public boolean isExhibit() {
        return isExhibit;
    }

    /**
     * Returns the internal array itself, so changes a caller makes to its elements show up in this
     * POI.
     */
    public Exhibit[] getExhibits() {
        return exhibits;
    }

    /**
     * Setters are private so that only Builder, as a nested class, can call them. Gson writes the
     * fields directly and does not use these.
     */
    private void setId(int id) {
        this.id = id;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setDesc(String desc) {
        this.desc = desc;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setTypeZh(String typeZh) {
        this.typeZh = typeZh;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private void setIsEntrance(String isEntrance) {
        this.isEntrance = isEntrance;
    }

    private void setIsDoor(String isDoor) {
        this.isDoor = isDoor;
    }

    private void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    private void setIsExhibit(boolean isExhibit) {
        this.isExhibit = isExhibit;
    }

    private void setExhibits(Exhibit[] exhibits) {
        this.exhibits = exhibits;
    }

    /**
     * Defaults to 0 when never set, both for parsed instances without the key and for Builder
     * instances without setGuideOrder.
     */
    public int getGuideOrder() {
        return guideOrder;
    }

    private void setGuideOrder(int guideOrder) {
        this.guideOrder = guideOrder;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    private void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getExhibitContent() {
        return exhibitContent;
    }

    private void setExhibitContent(String exhibitContent) {
        this.exhibitContent = exhibitContent;
    }

    public String getExhibitImageURL() {
        return exhibitImageURL;
    }

    private void setExhibitImageURL(String exhibitImageURL) {
        this.exhibitImageURL = exhibitImageURL;
    }

    public ZoomLevel getZoomLevelData() {
        return zoomLevelData;
    }

    // Maps the type string to a type constant and caches the matching icon resource.
    public int getPOIType() {
        // With no type string there is nothing to map, so the method returns the last stored code,
        // which is -1 on a fresh instance, and poiIconResId stays unchanged.
        if (type == null) {
            return poiType;
        }

        // String switch matching is exact and case-sensitive, so "elevator" does not hit the
        // "Elevator" case and falls to default, giving TYPE_UNKNOWN and the wall icon. The
        // mapping is recomputed on every call rather than skipped when poiType is already set.
        switch (type) {
            // Sets only the code. poiIconResId keeps its previous value, which is -1 unless an
            // earlier call with another type set it, so getPOIIconRes(false) returns -1 for a
            // fresh guide-exhibit POI.
            case TYPE_STR_GUIDE_EXHIBIT:
                poiType = TYPE_GUIDE_EXHIBIT;
                break;
            // Worked case: type "Emergency exit" sets poiType to 1 and poiIconResId to
            // R.mipmap.poi_exit, and the method returns 1.
            case "Emergency exit":
                poiType = TYPE_EMERGENCY_EXIT;
                poiIconResId = R.mipmap.poi_exit;
                break;
            case "Elevator":
                poiType = TYPE_ELEVATOR;
                poiIconResId = R.mipmap.poi_elevator;
                break;
            case "Stairs":
                poiType = TYPE_STAIRS;
                poiIconResId = R.mipmap.poi_stairs;
                break;
            case "Parking space":
                poiType = TYPE_PARKING_SPACE;
                poiIconResId = R.mipmap.poi_parking;
                break;
            case "Car Entrance":
                poiType = TYPE_CAR_ENTRANCE;
                poiIconResId = R.mipmap.poi_car_entrance;
                break;
            case "Male toilet":
                poiType = TYPE_MALE_TOILET;
                poiIconResId = R.mipmap.poi_male_toilet;
                break;
            case "Female toilet":
                poiType = TYPE_FEMALE_TOILET;
                poiIconResId = R.mipmap.poi_female_toilet;
                break;
            case "Accessible toilets":
                poiType = TYPE_ACCESSIBLE_TOILET;
                poiIconResId = R.mipmap.poi_accessible_toilets;
                break;
            case "Rest station":
                poiType = TYPE_REST_STATION;
                poiIconResId = R.mipmap.poi_rest_station;
                break;
            case "Accessible parking":
                poiType = TYPE_ACCESSIBLE_PARKING;
                poiIconResId = R.mipmap.poi_accessible_parking;
                break;
            case "AED":
                poiType = TYPE_AED;
                poiIconResId = R.mipmap.poi_aed;
                break;
            case "Children's toilet":
                poiType = TYPE_CHILD_TOILET;
                poiIconResId = R.mipmap.poi_children_s_toilet;
                break;
            case "Books dedicated elevator":
                poiType = TYPE_BOOKS_DEDICATED_ELEVATOR;
                poiIconResId = R.mipmap.poi_books_dedicated_elevator;
                break;
            // From here some cases use icon_ drawables instead of poi_ ones. Only the R.mipmap
            // name differs and the handling is the same.
            case "Fire hydrant":
                poiType = TYPE_HYDRANT;
                poiIconResId = R.mipmap.icon_hydrant;
                break;
            case "Accessible ramp":
                poiType = TYPE_ACCESSIBLE_RAMP;
                poiIconResId = R.mipmap.poi_accessible_ramp;
                break;
            case "Accessible special seats":
                poiType = TYPE_ACCESSIBLE_SPECIAL_SEATS;
                poiIconResId = R.mipmap.poi_accessible_special_seats;
                break;
            case "Accessible wheelchair charging station":
                poiType = TYPE_WHEELCHAIR_CHARGING_STATION;
                poiIconResId = R.mipmap.poi_accessible_wheelchair_charging_station;
                break;
            case "Breast feeding room":
                poiType = TYPE_BREAST_FEEDING_ROOM;
                poiIconResId = R.mipmap.poi_breast_feeding_room;
                break;
            case "Escape Sling":
                poiType = TYPE_ESCAPE_SLING;
                poiIconResId = R.mipmap.icon_escape_sling;
                break;
            case "Parent-child toilet":
                poiType = TYPE_PARENT_CHILD_TOILET;
                poiIconResId = R.mipmap.poi_diaper_changing;
                break;
            case "Reception desk":
                poiType = TYPE_RECEPTION_DESK;
                poiIconResId = R.mipmap.poi_information;
                break;
            case "Search area":
                poiType = TYPE_SEARCH_AREA;
                poiIconResId = R.mipmap.poi_search_area;
                break;
            case "Bookshelf":
                poiType = TYPE_BOOKSELF;
                poiIconResId = R.mipmap.poi_bookshelf;
                break;
            case "Copy Room":
                poiType = TYPE_COPY_ROOM;
                poiIconResId = R.mipmap.poi_copy_room;
                break;
            case "Conference room":
                poiType = TYPE_CONFERENCE_ROOM;
                poiIconResId = R.mipmap.poi_conference_room;
                break;
            case "Reading machine":
                poiType = TYPE_READING_MACHINE;
                poiIconResId = R.mipmap.poi_reading_machine;
                break;
            case "KIOSK":
                poiType = TYPE_KIOSK;
                poiIconResId = R.mipmap.poi_kiosk;
                break;
            case "Digital leisure platform":
                poiType = TYPE_DIGITAL_LEISURE_PLATFORM;
                poiIconResId = R.mipmap.poi_digital_leisure_platform;
                break;
            case "Auto Return Book":
                poiType = TYPE_AUTO_RETURN_BOOK;
                poiIconResId = R.mipmap.poi_auto_return_book;
                break;
            case "Booking Machine":
                poiType = TYPE_BOOKING_MACHINE;
                poiIconResId = R.mipmap.poi_booking_machine;
                break;
            case "Story House":
                poiType = TYPE_STORY_HOUSE;
                poiIconResId = R.mipmap.poi_story_house;
                break;
            case "Study Room":
                poiType = TYPE_STUDY_ROOM;
                poiIconResId = R.mipmap.poi_study_room;
                break;
            case "Administration Entrance":
                poiType = TYPE_ADMINISTRATION_ENTRANCE;
                poiIconResId = R.mipmap.icon_administration_entrance;
                break;
            case "Shopping Entrance":
                poiType = TYPE_SHOPPING_ENTRANCE;
                poiIconResId = R.mipmap.icon_shopping_entrance;
                break;
            case "Large Artwork":
                poiType = TYPE_LARGE_ARTWORK;
                poiIconResId = R.mipmap.icon_art;
                break;
            case "Small Artwork":
                poiType = TYPE_SMALL_ARTWORK;
                poiIconResId = R.mipmap.poi_small_artwork;
                break;
            case "Automatic Pay Station":
                poiType = TYPE_AUTOMATIC_PAY_STATION;
                poiIconResId = R.mipmap.poi_automatic_pay_station;
                break;
            case "Bus Stop":
                poiType = TYPE_BUS_STOP;
                poiIconResId = R.mipmap.poi_bus_stop;
                break;
            case "Pantry":
                poiType = TYPE_PANTRY;
                poiIconResId = R.mipmap.poi_pantry;
                break;
            case "Self borrow":
                poiType = TYPE_SELF_BORROW;
                poiIconResId = R.mipmap.poi_self_borrow;
                break;
            case "AV Room":
                poiType = TYPE_AV_ROOM;
                poiIconResId = R.mipmap.poi_theater;
                break;
            // Icons are not unique per type. This case reuses the accessible-special-seats
            // drawable, so telling the two apart needs the returned code, not the icon.
            case "Friendly seat":
                poiType = TYPE_FRIENDLY_SEAT;
                poiIconResId = R.mipmap.poi_accessible_special_seats;
                break;
            case "Entrance":
                poiType = TYPE_ENTRANCE;
                poiIconResId = R.mipmap.poi_entrance;
                break;
            case "Extinguisher":
                poiType = TYPE_EXTINGUISHER;
                poiIconResId = R.mipmap.icon_extinguisher;
                break;
            case "Visual Guider":
                poiType = TYPE_VISUAL_GUIDER;
                poiIconResId = R.mipmap.poi_guider;
                break;
            // Shares the bookshelf drawable with TYPE_BOOKSELF, while the code stays distinct at
            // 46.
            case "Special Area":
                poiType = TYPE_SPECIAL_AREA;
                poiIconResId = R.mipmap.poi_bookshelf;
                break;
            case "Wall":
                poiType = TYPE_WALL;
                poiIconResId = R.mipmap.poi_wall;
                break;
            // Each Z case pairs a code with a lowercase mipmap of the same suffix, so adding a new
            // one means adding a constant, a case here, and a drawable with that name.
            case "Z0101":
                poiType = TYPE_Z0101;
                poiIconResId = R.mipmap.z0101;
                break;
            case "Z0102":
                poiType = TYPE_Z0102;
                poiIconResId = R.mipmap.z0102;
                break;
            case "Z0103":
                poiType = TYPE_Z0103;
                poiIconResId = R.mipmap.z0103;
                break;
            case "Z0104":
                poiType = TYPE_Z0104;
                poiIconResId = R.mipmap.z0104;
                break;
            case "Z0105":
                poiType = TYPE_Z0105;
                poiIconResId = R.mipmap.z0105;
                break;
            case "Z0106":
                poiType = TYPE_Z0106;
                poiIconResId = R.mipmap.z0106;
                break;
            case "Z0201":
                poiType = TYPE_Z0201;
                poiIconResId = R.mipmap.z0201;
                break;
            case "Z0202":
                poiType = TYPE_Z0202;
                poiIconResId = R.mipmap.z0202;
                break;
            case "Z0203":
                poiType = TYPE_Z0203;
                poiIconResId = R.mipmap.z0203;
                break;
            case "Z0204":
                poiType = TYPE_Z0204;
                poiIconResId = R.mipmap.z0204;
                break;
            case "Z0205":
                poiType = TYPE_Z0205;
                poiIconResId = R.mipmap.z0205;
                break;
            case "Z0206":
                poiType = TYPE_Z0206;
                poiIconResId = R.mipmap.z0206;
                break;
            case "Z0207":
                poiType = TYPE_Z0207;
                poiIconResId = R.mipmap.z0207;
                break;
            case "Z0208":
                poiType = TYPE_Z0208;
                poiIconResId = R.mipmap.z0208;
                break;
            case "Z0209":
                poiType = TYPE_Z0209;
                poiIconResId = R.mipmap.z0209;
                break;
            case "Z0210":
                poiType = TYPE_Z0210;
                poiIconResId = R.mipmap.z0210;
                break;
            case "Z0211":
                poiType = TYPE_Z0211;
                poiIconResId = R.mipmap.z0211;
                break;
            case "Z0301":
                poiType = TYPE_Z0301;
                poiIconResId = R.mipmap.z0301;
                break;
            case "Z0302":
                poiType = TYPE_Z0302;
                poiIconResId = R.mipmap.z0302;
                break;
            case "Z0303":
                poiType = TYPE_Z0303;
                poiIconResId = R.mipmap.z0303;
                break;
            case "Z0304":
                poiType = TYPE_Z0304;
                poiIconResId = R.mipmap.z0304;
                break;
            case "Z0305":
                poiType = TYPE_Z0305;
                poiIconResId = R.mipmap.z0305;
                break;
            case "Z0306":
                poiType = TYPE_Z0306;
                poiIconResId = R.mipmap.z0306;
                break;
            case "Z0307":
                poiType = TYPE_Z0307;
                poiIconResId = R.mipmap.z0307;
                break;
            case "Z0308":
                poiType = TYPE_Z0308;
                poiIconResId = R.mipmap.z0308;
                break;
            case "Z0309":
                poiType = TYPE_Z0309;
                poiIconResId = R.mipmap.z0309;
                break;
            case "Z0401":
                poiType = TYPE_Z0401;
                poiIconResId = R.mipmap.z0401;
                break;
            case "Z0402":
                poiType = TYPE_Z0402;
                poiIconResId = R.mipmap.z0402;
                break;
            case "Z0403":
                poiType = TYPE_Z0403;
                poiIconResId = R.mipmap.z0403;
                break;
            case "Z0404":
                poiType = TYPE_Z0404;
                poiIconResId = R.mipmap.z0404;
                break;
            case "Z0501":
                poiType = TYPE_Z0501;
                poiIconResId = R.mipmap.z0501;
                break;
            case "Z0502":
                poiType = TYPE_Z0502;
                poiIconResId = R.mipmap.z0502;
                break;
            case "Z0503":
                poiType = TYPE_Z0503;
                poiIconResId = R.mipmap.z0503;
                break;
            case "Z0504":
                poiType = TYPE_Z0504;
                poiIconResId = R.mipmap.z0504;
                break;
            // Like the guide-exhibit case, this leaves poiIconResId as it was. The image for this
            // type comes from getMapTextImageUrl instead.
            case "map_text":
                poiType = TYPE_MAP_TEXT;
                break;
            // Any non-null string not listed above, including an empty one, lands here with code 0
            // and the wall drawable, so unknown types still get a drawable icon.
            default:
                poiType = TYPE_UNKNOWN;
                poiIconResId = R.mipmap.poi_wall;
        }
        // The result is also kept in poiType, so a later call with type set to null returns this
        // same value.
        return poiType;
    }

    /**
     * Gives the drawable to draw for this POI on the map.
     */
    public int getPOIIconRes(boolean isOrderPoi) {
        // Called only for its side effect of refreshing poiIconResId; its return value is not
        // needed here.
        getPOIType();
        // When isOrderPoi is true the mapped icon is ignored and R.mipmap.icon_select is returned
        // for every type. Otherwise the result can be -1 for a null type or for the guide-exhibit
        // and map_text cases on a fresh instance.
        return isOrderPoi ? R.mipmap.icon_select : poiIconResId;
    }

    public String getUrlToPoisImage() {
        return "";
    }

    /**
     * Appends the numeric id and ".png" to a fixed base path, so id 12 gives a path ending in
     * "/12.png". The type is not checked, so this works for any POI, map_text or not.
     */
    public String getMapTextImageUrl() {
        return com.soltavex.nlpi.network.NetworkManager.getBaseUrl() + "upload/map_text/" + getId() + ".png";
    }

    /**
     * Wraps one POI created up front. Each setter forwards to the matching private setter and
     * returns this, so calls can be chained in any order, and a later call for the same field
     * overwrites the earlier value.
     */
    public static class Builder {
        /**
         * This single instance is what build returns, so setters called after build still change
         * the already returned POI, and calling build twice gives the same object.
         */
        private POI mPOI;

        public Builder() {
            mPOI = new POI();
        }

        public Builder setId(int id) {
            mPOI.setId(id);
            return this;
        }

        public Builder setName(String name) {
            mPOI.setName(name);
            return this;
        }

        public Builder setDesc(String desc) {
            mPOI.setDesc(desc);
            return this;
        }

        public Builder setLat(double latitude) {
            mPOI.setLatitude(latitude);
            return this;
        }

        public Builder setLng(double longitude) {
            mPOI.setLongitude(longitude);
            return this;
        }

        /**
         * Only stores the string. The code and icon are derived later, when getPOIType or
         * getPOIIconRes runs.
         */
        public Builder setType(String type) {
            mPOI.setType(type);
            return this;
        }

        public Builder setIsExhibit(boolean isExhibit) {
            mPOI.setIsExhibit(isExhibit);
            return this;
        }

        /**
         * Turns the boolean into the "Y"/"N" string form that the isEntrance field holds, for
         * example true becomes "Y". typeZh and isShow have no Builder setter and stay null.
         */
        public Builder setIsEntrance(boolean isEntrance) {
            mPOI.setIsEntrance((isEntrance) ? "Y" : "N");
            return this;
        }

        public Builder setIsDoor(boolean isDoor) {
            mPOI.setIsDoor((isDoor) ? "Y" : "N");
            return this;
        }

        /**
         * Stores the caller's array as given, so changes to it later also reach the built POI.
         */
        public Builder setExhibits(Exhibit[] exhibits) {
            mPOI.setExhibits(exhibits);
            return this;
        }

        public Builder setExhibitContent(String exhibitContent) {
            mPOI.setExhibitContent(exhibitContent);
            return this;
        }

        public Builder setExhibitImageURL(String exhibitImageURL) {
            mPOI.setExhibitImageURL(exhibitImageURL);
            return this;
        }

        /**
         * Any int is accepted. No range or uniqueness among POIs is checked here.
         */
        public Builder setGuideOrder (int order) {
            mPOI.setGuideOrder(order);
            return this;
        }

        public Builder setFloorNumber(String floorNumber) {
            mPOI.setFloorNumber(floorNumber);
            return this;
        }

        /**
         * No field is required: building with no setters called gives id 0, null strings,
         * coordinates 0.0, and a type of null, for which getPOIType returns -1.
         */
        public POI build() {
            return mPOI;
        }
    }
}
