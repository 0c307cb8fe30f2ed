/*
 * Stores and reads the remote configuration in one shared preferences file. updateControlPanel
 * writes the ControlPanelJson as Gson JSON and then the save day as dd/MM/yyyy text.
 * getControlPanel reads the JSON back, or returns null when none is stored or it fails to parse.
 * isUpdateNeeded compares the stored day with the current time to decide whether a new save is
 * due.
 */
package com.player.musicwithoutdown.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.player.musicwithoutdown.entity.ControlPanelJson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ControlPanelManager {

    private static final String CONTROL_PANEL_PREFERENCES = "filePreferences";
    private static final String CONTROL_PANEL_JSON = "jsonPreferences";
    private static final String CONTROL_PANEL_UPDATED = "controlPanelUpdated";
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    public static void updateControlPanel(Context context, ControlPanelJson controlPanelJson){
        // The JSON and the date are saved by two separate apply calls, each written in the
        // background, so the stored date marks the last write of the configuration.
        writeControlPanelPreferences(context, controlPanelJson);
        writeControlPanelDateUpdated(context);
    }

    public static ControlPanelJson getControlPanel(Context context){
        return readControlPanelPreferences(context);
    }

    private static void writeControlPanelPreferences(Context context, ControlPanelJson controlPanelJson){
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_PANEL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String jsonValue = gson.toJson(controlPanelJson);
        editor.putString(CONTROL_PANEL_JSON, jsonValue);
        editor.apply();
    }

    private static ControlPanelJson readControlPanelPreferences(Context context){
        ControlPanelJson controlPanelJson;
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_PANEL_PREFERENCES, Context.MODE_PRIVATE);
            // When nothing is stored, the "" default takes the null branch below instead of being
            // handed to Gson.
            String jsonValue =  sharedPreferences.getString(CONTROL_PANEL_JSON,"");
            if(jsonValue == null || jsonValue.equals("")){
                controlPanelJson = null;
            }else{
                Gson gson = new Gson();
                controlPanelJson = gson.fromJson(jsonValue, ControlPanelJson.class);
            }
        }catch(Exception e){
            controlPanelJson = null;
            e.printStackTrace();
        }
        return controlPanelJson;
    }

    private static void writeControlPanelDateUpdated(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_PANEL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the day is kept, so the time of the save is lost. Reading it back gives midnight at
        // the start of that day.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date actualDate = new Date();
        editor.putString(CONTROL_PANEL_UPDATED, sdf.format(actualDate));
        editor.apply();
    }

    private static String readControlPanelDateUpdated(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_PANEL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CONTROL_PANEL_UPDATED,"");
    }

    private static boolean differenceBetweenDatesIsBiggerThanOneDay(Date actualDate, Date preferencesUpdateDate){

        // The abs also returns true when the stored day lies more than a day in the future, for
        // example after the device clock moved back.
        return Math.abs(actualDate.getTime() - preferencesUpdateDate.getTime()) > 24 * 60 * 60 * 1000L;
    }

    public static boolean isUpdateNeeded(Context context){
        Boolean update = true;

        Date actualDate = new Date();

        Date updatePreferencesDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        try {
            // Nothing stored means parsing "", which throws, so the date stays null and an update
            // is reported as needed.
            updatePreferencesDate = sdf.parse(readControlPanelDateUpdated(context));
        } catch (Exception e) {
            Log.d("CONTROLPANELMANAGER", e.getMessage());
        }

        if(updatePreferencesDate != null){
            // The stored day parses to its midnight. The result turns true once now is more than
            // 24 hours past that midnight, which means from just after midnight on the following
            // calendar day, whatever hour the save was made.
            update = differenceBetweenDatesIsBiggerThanOneDay(actualDate, updatePreferencesDate);
        }

        return update;
    }
}
