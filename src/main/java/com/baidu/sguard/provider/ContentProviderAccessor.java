package com.baidu.sguard.provider;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * A class used to access the content provider of Android OS.
 */
public final class ContentProviderAccessor {
    /** The authorities seen so far; the index gives the alias name. */
    private static final ArrayList authorities = new ArrayList();

    private static ActivityManagerNative activityManager = null;

    private static volatile Field[] holderFields = null;
    private static Field permissionFailureField = null;

    private static boolean debug = false;

    /**
     * Set the ActivityManagerNative in this class.
     *
     * @param am  ActivityManagerNative instance
     */
    public static void setActivityManager(ActivityManagerNative am) {
        activityManager = am;
        ProviderAccessor.getInstance(am);
    }

    /**
     * Handle the request passed on from onTransact.
     *
     * @param d  raw data in Parcel format
     * @param r  reply parcel the result is written to
     *
     * @return  true if the request was handled, false if no
     *     ActivityManagerNative is available
     */
    public static boolean handleTransact(Parcel d, Parcel r) {
        // The activity service binder is used only if it is an in-process ActivityManagerNative; a
        // remote proxy leaves this false.
        if (activityManager == null) {
            IBinder binder = ServiceManager.getService("activity");

            if (binder instanceof ActivityManagerNative) {
                activityManager = (ActivityManagerNative) binder;
            }
        }

        if (activityManager != null) {
            IActivityManager.ContentProviderHolder cph = ProviderAccessor
                .getInstance(activityManager).dispatch(d);

            // The exception header is written before the result marker, as the reply reader
            // expects.
            r.writeNoException();   /* Parcel specific operation */

            if (cph != null) {
                String name = null;

                /* Go through authority name list to find whether the ContentProviderHolder
                 * have been observed before:
                 *     If the authority of the received ContentProviderHolder is not stored
                 *     in the list, add it into the list.
                 *     Get the authority name by searching the array list. */
                synchronized (authorities) {
                    int i;
                    // A linear search; a new authority ends with i equal to the size, which
                    // becomes its index.
                    for (i = 0; i < authorities.size(); i++) {
                        String auth = (String) authorities.get(i);

                        if (auth != null && auth.equals(cph.info.authority)) {
                            break;
                        }
                    }

                    // The alias is "x" plus the index. The first authority seen becomes "x0", and
                    // the third distinct one "x2".
                    name = "x" + i;

                    /* It is a new authority */
                    if (i >= authorities.size()) {
                        authorities.add(cph.info.authority);
                    }
                }

                // Field reflection is cached once, and published only when done. The race between
                // threads only repeats the same work.
                if (holderFields == null) {
                    Field[] fields = IActivityManager.ContentProviderHolder.class
                        .getDeclaredFields();

                    if (fields != null) {
                        for (Field f : fields) {
                            f.setAccessible(true);

                            if (permissionFailureField == null) {
                                if ("permissionFailure".equals(f.getName())) {
                                    permissionFailureField = f;
                                    f.setAccessible(true);

                                    if (debug) {
                                        Log.d("ContentProviderAccessor",
                                            "onTransact(), got field 'permissionFailure'");
                                    }
                                }
                            }
                        }
                    }
                    holderFields = fields;
                }

                /* Create a holder */
                IActivityManager.ContentProviderHolder holder = null;
                // The ProviderInfo is copied, so renaming the authority never changes the holder
                // that was returned.
                ProviderInfo info = new ProviderInfo(cph.info);

                if (permissionFailureField == null) {
                    // Without a permissionFailure field, the single-argument constructor is used.
                    holder = new IActivityManager.ContentProviderHolder(info);
                } else {
                    try {
                        Constructor constructor = IActivityManager.ContentProviderHolder.class
                            .getConstructor(new Class[] {
                                ProviderInfo.class, String.class });
                        // Passes the original permissionFailure value through to the new holder.
                        holder = (IActivityManager.ContentProviderHolder) constructor.newInstance(
                            new Object[] { info,
                                          permissionFailureField.get(cph) });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /* Fill in the content of the new holder */
                if (holder != null) {
                    // The info field is overwritten here by cph's own info, so the copy made above
                    // is replaced.
                    for (Field field : holderFields) {
                        try {
                            String fieldName = field.getName();
                            int modifier = field.getModifiers();

                            if (debug) {
                                Log.d("ContentProviderAccessor",
                                    "onTransact(), mContentProviderHolderFields, fieldName: "
                                    + fieldName);
                            }

                            /* Deal with boolean field first */
                            if ("noReleaseNeeded".equals(fieldName)) {
                                // Handled separately because a boolean needs setBoolean and cannot
                                // go through set as an object.
                                field.setBoolean(holder, field.getBoolean(cph));
                            } else if (Modifier.isStatic(modifier)
                                    || Modifier.isFinal(modifier)) {
                                /* Static and final fields are not copied */
                            } else {
                                // Final fields are skipped, since setting them throws even when
                                // made accessible.
                                field.set(holder, field.get(cph));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /* Replace the real authority with its alias name */
                    holder.info.authority = name;
                    // A 1 marks a holder present and is written only with the holder; 0 marks none.
                    r.writeInt(1);
                    holder.writeToParcel(r, 0);     /* Parcel specific operation */
                } else {
                    r.writeInt(0);
                }

                if (debug) {
                    Log.d("ContentProviderAccessor",
                        "onTransact(), cph.writeToParcel(reply, 0);");
                }
            } else {
                r.writeInt(0);
            }
        }

        // Returns false only when no ActivityManagerNative was found, and then nothing is written
        // to the reply.
        return activityManager != null;
    }
}
