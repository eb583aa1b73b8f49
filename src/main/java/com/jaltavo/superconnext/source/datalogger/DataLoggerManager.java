package com.jaltavo.superconnext.source.datalogger;

import android.content.Context;

/**
 * Run log keeper of the speed test. SpeedTest makes one each time its view is created; the run's
 * samples themselves are gathered by SpeedTest and sent with its "DataTimeSlip" JSON.
 */
public class DataLoggerManager {
    private Context mContext;

    public DataLoggerManager(Context context) {
        this.mContext = context;
    }
}
