/*
 * Sets up xUtils once per process and creates the photo folder before any screen runs. Each call
 * to getDaoConfig returns a new config for qc.db at version 1.
 */
package qc.ibeacon.com.qc.config;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;

import qc.ibeacon.com.qc.constants.Constants;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any x.http() or database call made through xUtils.
        x.Ext.init(this);
        new File(Constants.QC_IMAGE).mkdirs(); // the photo folder EditPicture and PreReportImg write to
    }

    public DbManager.DaoConfig getDaoConfig() {
        return new DbManager.DaoConfig().setDbName("qc.db").setDbVersion(1);
    }
}
