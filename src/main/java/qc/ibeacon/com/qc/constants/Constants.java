/*
 * Holds app-wide strings: a base address and the slash-ended photo folder path.
 */
package qc.ibeacon.com.qc.constants;

import android.os.Environment;

public class Constants {

    public static String IMG_URL = "http://www.company.example";

    public static String QC_IMAGE = Environment.getExternalStorageDirectory() + "/QCImage/";
}
