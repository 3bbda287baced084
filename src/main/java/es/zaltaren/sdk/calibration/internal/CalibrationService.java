package es.zaltaren.sdk.calibration.internal;

import android.app.IntentService;
import android.content.Intent;

import es.zaltaren.sdk.internal.AccelerometerSource;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.internal.ErrorFactory;
import es.zaltaren.sdk.internal.NotificationHolder;
import es.zaltaren.sdk.location.ForegroundServiceNotificationOptions;

/**
 * Service that starts and stops the sensor source used for calibration.
 */
public class CalibrationService extends IntentService {
    /**
     * Also the worker thread name, since the constructor passes it to super().
     */
    public static final String TAG = CalibrationService.class.getSimpleName();
    /**
     * Keys of the extras of the intents handled by {@link CalibrationService}.
     */
    static final class IntentCalibrationConstants {
        /*
         * Key used to specify the extra data associated with a particular Intent. The extra will be
         * a {@link CommandConstant} specifying which command should be run.
         */
        public static final String COMMAND = "command";
    }
    /**
     * The ints carried under COMMAND. 0 is not a command: it is the getIntExtra default, so a
     * missing extra reaches the switch as 0 and matches no case.
     */
    static final class CommandConstant{
        /*
        * Value used as {@link IntentCalibrationConstants#COMMAND} to specify that the calibration sensor source should be started.
         */
        public static final int ACTIVATE_CALIBRATION_MANAGER = 1;
        /*
        * Value used as {@link IntentCalibrationConstants#COMMAND} to specify that the calibration sensor source should be stopped.
         */
        public static final int DISABLE_CALIBRATION_MANAGER = 2;
    }

    /**
     * Taken once in the constructor, so every intent this service instance handles starts and
     * stops the same source object.
     */
    public AccelerometerSource manager;

    public CalibrationService() {
        super(TAG);
        this.manager = AppComponents.getAccelerometerSource();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Stays 0 for a null intent, so the switch takes no branch and nothing happens.
        int command = 0;
        if (intent != null){
            command = intent.getIntExtra(IntentCalibrationConstants.COMMAND,0);
        }
        switch (command) {
            case CommandConstant.ACTIVATE_CALIBRATION_MANAGER:
                // Only acts when the source is not already STARTED. It is stopped first so start()
                // always begins from a stopped source.
                if(!manager.state.equals(AccelerometerSource.State.STARTED)){
                    manager.stop();
                    // The foreground notification is stored in NotificationHolder before start()
                    // runs, so it is already in place when the source starts.
                    NotificationHolder.notification = ErrorFactory.buildForegroundNotification(this, (ForegroundServiceNotificationOptions) null);
                    manager.start();
                }
                break;
            case CommandConstant.DISABLE_CALIBRATION_MANAGER:
                try {
                    // Stop comes before release. An IllegalStateException from either call is only
                    // printed, so the intent still completes on the worker thread.
                    manager.stop();
                    manager.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
