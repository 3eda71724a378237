/*
 * Feeds point-of-interest data into a Evvivo ArchitectView once, on the first location update.
 * onLocationChanged calls makeArPointsReq, which the static injectedPois flag keeps from running
 * twice. In treasure mode it builds a monster POI and a book card from the recommendation
 * currently shown, MainActivity.bookRecommendData[ShadowTransformer.currentPosition], and listens
 * for JavaScript messages that end the activity. Otherwise it fetches exhibit floors and loads the
 * exhibits on the user's cached floor. The static fields are shared by all instances and are
 * written as side effects of building that data.
 */
package com.soltavex.nlpi.module.ar;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.navi.BuildingExhibitFloor;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;
import com.soltavex.nlpi.view.treasure.ClassDetailData;
import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only onLocationChanged does any work; the other LocationListener callbacks are left empty.
 */
public class PoiDataFromApplicationModelExtension extends ArchitectViewExtension implements
        LocationListener {

    /**
     * These hold the latitude and longitude strings of the current recommendation's bookshelf, and
     * each call to generatePoiInformation overwrites them.
     */
    public static String bookLat;
    public static String bookLng;

    /**
     * This is null until a floor fetch matches the user's floor, and it then holds that floor's
     * exhibits. It keeps its old value when no floor matches.
     */
    public static Exhibit[] exhibits;

    public static Location userLocation;
    // Flag for avoiding usage of POIs more than once
    public static boolean injectedPois;



    public PoiDataFromApplicationModelExtension(Activity activity, ArchitectView architectView) {
        super(activity, architectView);
        // The network callbacks and JavaScript callbacks later use this activity to show dialogs,
        // to read the cached floor and to finish with a result.
        this.activity = activity;

    }

    /**
     * Show Poi on AR View.
     */


    @Override
    public void onLocationChanged(Location location) {
        Log.e("@@@!", "onLocationChanged: poiDataFromApplicationMode");
        // Every update reaches makeArPointsReq, but only the first one before injectedPois is set
        // does any work.
        makeArPointsReq();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * Builds a one-element array whose single POI sits at the current bookshelf's coordinates and
     * is marked selected, with empty id, name and description. This assumes bookRecommendData is
     * non-null and that currentPosition is a valid index into it.
     */
    private static JSONArray generatePoiInformation() {
        JSONArray pois = new JSONArray();

        bookLat = MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getLat();
        bookLng = MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getLng();
        final HashMap<String, String> poiInformation = new HashMap<>();
        poiInformation.put("id", "");
        poiInformation.put("name", "");
        poiInformation.put("description", "");
        poiInformation.put("latitude", bookLat);
        poiInformation.put("longitude", bookLng);
        poiInformation.put("altitude", String.valueOf(-32768.0F));
        poiInformation.put("selected", "true");

        // The monster string is used as the type only if it parses to a value in [0,
        // ClassDetailData.monsterId.length). For example, with a length of 5, "2" stays "2" while
        // "7" or "-1" becomes "3". A non-numeric or null value also becomes "3".
        if (isValidMonster(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())) {
            poiInformation.put("type", MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster());
        } else {
            poiInformation.put("type", "3");
        }

        pois.put(new JSONObject(poiInformation));
        Log.e("NLPI_LOG","getMonster"+MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster());
        return pois;
    }

    public static boolean isValidMonster(String monster) {
        try {
            int value = Integer.parseInt(monster);
            return value >= 0 && value < ClassDetailData.monsterId.length;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns an empty array when the bookshelf has no shelf number. Otherwise it returns one card
     * holding the title, cover, formatted shelf and search code, shelf image, message, side and
     * monster.
     */
    private JSONArray generateBookInformation() {
        JSONArray pois = new JSONArray();

        String shelfNumber = MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getShelfNumber();
        if (shelfNumber != null) {
            // Spaces become commas before the string is formatted into the resource, so "3 12" is
            // shown as "3,12".
            Object[] args = {shelfNumber.replace(" ", ",")};
            Log.e("NLPI_LOG","bookTitle"+MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getTitle());
            final HashMap<String, String> poiInformation = new HashMap<>();
            poiInformation.put("title", MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getTitle());
            poiInformation.put("cover", MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookcover());
            poiInformation.put("shelf_number", activity.getString(R.string.bookshelf_page_bookshelf_number, args));
            poiInformation.put("search_code", activity.getString(R.string.bookshelf_page_book_searching_code, getSearchingCode()));
            poiInformation.put("shelf_image", MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getImageUrl());
            poiInformation.put("shelf_message", MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf_msg());
            poiInformation.put("shelf_side", MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getDesc());
            // This uses the same range check as generatePoiInformation, with "3" as the fallback,
            // so the card's monster matches the POI's type.
            if (isValidMonster(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster())) {
                poiInformation.put("monster", MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getMonster());
            } else {
                poiInformation.put("monster", "3");
            }

            pois.put(new JSONObject(poiInformation));
        }
        return pois;
    }


    /**
     * Maps each exhibit to an unselected POI built from its id, title and access-point
     * coordinates. An empty array yields an empty JSONArray, and a null array throws
     * NullPointerException.
     */
    private static JSONArray generateFloorPoiInformation(Exhibit[] exhibits) {

        JSONArray pois = new JSONArray();

        for (int i = 0; i < exhibits.length; i++) {
            final HashMap<String, String> poiInformation = new HashMap<>();
            poiInformation.put("id", String.valueOf(exhibits[i].getE_id()));
            poiInformation.put("name", exhibits[i].getTitle());
            poiInformation.put("description", "");
            poiInformation.put("latitude", String.valueOf(exhibits[i].getAp_lat()));
            poiInformation.put("longitude", String.valueOf(exhibits[i].getAp_lng()));
            poiInformation.put("altitude", String.valueOf(-32768.0F));
            poiInformation.put("selected", "false");

            pois.put(new JSONObject(poiInformation));

        }
        Log.e("NLPI_LOG", "pois length" + pois.length());
        return pois;
    }

    /**
     * Joins col, claSS and sfx with " / " and skips any part that is null or empty. For example,
     * "A", "" and "12" give "A / 12", while "A", "B" and "" give "A / B / ".
     */
    public static String getSearchingCode() {
        return (TextUtils.isEmpty(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCol()) ? "" : MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCol() + " / ") +
                (TextUtils.isEmpty(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getClaSS()) ? "" : MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getClaSS() + " / ") +
                (TextUtils.isEmpty(MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getSfx()) ? "" : MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getSfx());
    }


    /**
     * Generates a random location near a given location.
     */
    private static double[] getRandomLatLonNearby(final double lat, final double lon) {
        return new double[]{lat + Math.random() / 5 - 0.1, lon + Math.random() / 5 - 0.1};
    }

    /**
     * Chooses between the treasure flow and the exhibit-floor flow, then marks the POIs as
     * injected.
     */
    private void makeArPointsReq() {
        if (!injectedPois) {
            Log.e("NLPI_LOG", "MainActivity.isFromTreasure" + MainActivity.isFromTreasure);
            // Treasure mode also needs a last known fix. Without one, the code falls through to
            // the floor request even when isFromTreasure is true.
            if (MainActivity.isFromTreasure && SimpleArActivity.mLastLocation!=null) {
                // When the fix reports no accuracy, 1000 is passed as the accuracy.
                float accuracy = 1000;
                if (SimpleArActivity.mLastLocation.hasAccuracy()) {
                    accuracy = SimpleArActivity.mLastLocation.getAccuracy();
                }
                architectView.setLocation(SimpleArActivity.mLastLocation.getLatitude(), SimpleArActivity.mLastLocation.getLongitude(), accuracy);
                // A stored MainActivity.lastLatLng takes precedence, with its accuracy fixed at
                // 1000; otherwise the last fix is used with its own accuracy.
                if (MainActivity.lastLatLng != null) {
                    architectView.setLocation(MainActivity.lastLatLng.latitude, MainActivity.lastLatLng.longitude, 1000);
                } else {
                    architectView.setLocation(SimpleArActivity.mLastLocation.getLatitude(), SimpleArActivity.mLastLocation.getLongitude(), accuracy);
                }


                Log.e("NLPI_LOG", "mLastLocation injectedPois" +SimpleArActivity.mLastLocation.getLatitude()+SimpleArActivity.mLastLocation.getLongitude());
                JSONArray poisArPoint = generatePoiInformation();
                JSONArray booksArPoint = generateBookInformation();
                // Both arrays go into one JavaScript call, with the monster POIs as the first
                // argument and the book cards as the second.
                architectView.callJavascript("World.loadPoisFromJsonData(" + poisArPoint.toString() + "," + booksArPoint.toString() + ")");
                // The injectedPois guard means this listener is added only once per flag lifetime.
                architectView.addArchitectJavaScriptInterfaceListener(new ArchitectJavaScriptInterfaceListener() {
                    @Override
                    public void onJSONObjectReceived(JSONObject jsonObject) {
                        Log.e("OKOK", "onJSONObjectReceived"+jsonObject.toString());
                        // Every message from the AR page posts event 50 before its content is
                        // inspected.
                        EventBus.getDefault().post(new OmniEvent(50, ""));

                        // These checks match substrings anywhere in the serialized JSON, in keys
                        // or values, and they are not exclusive, so one message can satisfy more
                        // than one of them. Each branch finishes with RESULT_CANCELED, and only
                        // the "type" extra tells the caller which action happened.
                        if (jsonObject.toString().contains("close_ar")) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "close_ar");
                            Activity parent = activity;
                            parent.setResult(Activity.RESULT_CANCELED, intent);
                            parent.finish();
                        }
                        if (jsonObject.toString().contains("back_ar")) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "back_ar");
                            Activity parent = activity;
                            parent.setResult(Activity.RESULT_CANCELED, intent);
                            parent.finish();
                        }
                        if(jsonObject.toString().contains("find_book")){

                            // Posts event 58 first, then returns the "close_ar" type so that the
                            // caller treats it like a close.
                            EventBus.getDefault().post(new OmniEvent(58, ""));

                            // 按下找到書，關掉ar
                            Intent intent = new Intent();
                            intent.putExtra("type", "close_ar");
                            Activity parent = activity;
                            parent.setResult(Activity.RESULT_CANCELED, intent);
                            parent.finish();
                        }
                    }
                });
            } else {
                // The request runs asynchronously, so the exhibits arrive after injectedPois has
                // already been set below.
                LocationApi.getInstance().getExhibitFloors(activity, "4", new NetworkManager.NetworkManagerListener<BuildingExhibitFloor[]>() {
                    @Override
                    public void onSucceed(BuildingExhibitFloor[] buildingExhibitFloors) {

                        // The cached floor level is compared as a string against each floor's
                        // getNumber(), and a null getNumber() throws here.
                        String floor = DataCacheManager.getInstance().getUserCurrentFloorLevel(activity);

                        for(BuildingExhibitFloor exhibitFloor : buildingExhibitFloors){

                            if(exhibitFloor.getNumber().equals(floor)){
                                exhibits = exhibitFloor.getExhibits();

                                JSONArray poiInformation = generateFloorPoiInformation(exhibitFloor.getExhibits());
                                // In AR guide mode the exhibits are still stored in the static
                                // field but are not sent to the view.
                                if (!MainActivity.isArGuide) {
                                    architectView.callJavascript("World.loadFloorPoisFromJsonData(" + poiInformation.toString() + ")");
                                }
                            }
                        }

                    }

                    @Override
                    public void onFail(String msg, boolean isErrorMsg) {
                        // Any failure shows the no-network dialog, whatever msg or isErrorMsg
                        // contain.
                        DialogTools.getInstance().showNoNetworkMessage(activity);
                    }
                });

            }
            // The flag is set as soon as a branch has run, not when loading succeeds, so a failed
            // floor request is not retried on later location updates. Because the flag is static,
            // it stays set across instances of this class.
            injectedPois = true;

        }
    }
}
