package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the permissions needed for positioning.
 */
public interface PermissionChecker {

    /**
     * @return if all the permissions are granted already or not.
     */
    boolean hasPermissions(ArrayList<String> permissions);

    /**
     * Requests the given permissions.
     */
    void requestPermissions(List<String> callbackListener);

    /**
     * Checks the given permissions.
     */
    boolean checkPermissions(List<String> permissions);

    /**
     * Turns active or inactive the logic of the Checker.
     */
    void setActive(boolean checking);

    void clear();

    void stop();
}
