package qc.ibeacon.com.qc.config;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }

    public DbManager.DaoConfig getDaoConfig() {
        return new DbManager.DaoConfig().setDbName("qc.db").setDbVersion(1);
    }
}
