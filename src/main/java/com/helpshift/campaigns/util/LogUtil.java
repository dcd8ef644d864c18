/*
 * Appends the data of outgoing requests as lines to text files in a public external storage
 * folder, with one file per data type. writeToExternalStorage gets the file name from getFileName,
 * which reads the current user's identifier through the controller factory, so a current user must
 * exist before either method is called.
 */
package com.helpshift.campaigns.util;

import android.os.Environment;
import android.util.Log;

import com.helpshift.campaigns.controllers.ControllerFactory;
import com.helpshift.network.request.Request;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil {

    private static final String TAG = "CampaignsDebug";

    @Deprecated
    public static void writeToExternalStorage(Request request, String type) {
        File dir = Environment.getExternalStoragePublicDirectory("Meghadoot");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File sdPropFile = new File(dir, getFileName(type));

        FileWriter writer = null;
        try {
            // Append mode is used, so each call adds one line to the existing file instead of
            // replacing it.
            writer = new FileWriter(sdPropFile, true);
            writer.append(String.valueOf(request.getRequestData()));
            writer.append("\n");
        } catch (IOException ie) {
            Log.d(TAG, "appendProperty : ", ie);
        }finally {
            try {
                if(writer != null)
                    writer.close();
            } catch (IOException e) {
                Log.d(TAG, "appendProperty : ", e);
            }
        }
    }

    public static String getFileName(String dataType) {
        String appId = ControllerFactory.getInstance().userController.getCurrentUser().getIdentifier();
        String type;
        if(dataType.equals("data_type_analytics_event")) {
            type = "_analytics_events";
        }else if(dataType.equals("data_type_device")) {
            type = "_device_props";
            // Dropping the identifier makes device data from every user share one file, named
            // _device_props_sent_packets.txt.
            appId = "";
        }else if(dataType.equals("data_type_session")) {
            type = "_session_props";
        }else if(dataType.equals("data_type_user")) {
            type = "_user_props";
        }else if(dataType.equals("data_type_switch_user")) {
            type = "_switch_user";
        }else {
            type = "_unknown_type";
        }
        // For example, identifier "abc" with data_type_user gives
        // "abc_user_props_sent_packets.txt".
        return appId + type + "_sent_packets.txt";
    }
}
