/*
 * Runs a Runnable at once when the Activity already holds every requested permission, otherwise
 * stores it under a request code and asks the system for the permissions. The Activity has to pass
 * that request code to onPermission when the request result comes back, which runs the stored
 * Runnable once and forgets it.
 */
package com.bravotec.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class PermissionHandler
{
    protected HashMap<Integer,Runnable> continuationsByCode = new HashMap<Integer, Runnable>();
    protected Activity activity ;

    public PermissionHandler(Activity acti)
    {
        activity = acti ;
    }

    public void checkAndRun(Runnable continuation, String ... permissions)
    {
        int permissionChecks[] = new int[permissions.length] ;
        boolean permissionDenied = false ;
        for ( int i =0 ; i < permissions.length; i++)
        {
            permissionChecks[i] = ContextCompat.checkSelfPermission(activity, permissions[i]) ;
            // Once any permission is missing the flag stays true, though the loop still checks all
            // of them.
            if (permissionDenied || permissionChecks[i] != PackageManager.PERMISSION_GRANTED)
                permissionDenied = true ;
        }
        if (!permissionDenied)
        {
            continuation.run() ;
        }
        else
        {
            // The request code is the low 16 bits of the Runnable's hashCode (a request code must
            // not be negative). Two continuations with equal codes would overwrite each other.
            Integer code = continuation.hashCode() & 0xffff ;
            continuationsByCode.put(code, continuation);
            ActivityCompat.requestPermissions(activity, permissions, code);
        }
    }

    /**
     * Only the code is passed in, so grant results are not consulted here; an unknown or already
     * used code does nothing.
     */
    public void onPermission(int requestCode)
    {
        Runnable continuation = continuationsByCode.get(requestCode) ;
        if (continuation != null)
        {
            continuationsByCode.remove(requestCode) ;
            continuation.run() ;
        }
    }
}
