/*
 * Turns a legacy IRemoteAnimationRunner into a shell IRemoteTransition, so an app-driven remote
 * animation can run inside a shell transition. adaptRemoteAnimation wraps the runner through
 * adaptRemoteRunner and pairs it with the caller's application thread. The returned stub's
 * startAnimation wraps the TransitionInfo changes into RemoteAnimationTarget arrays through
 * RemoteAnimationTargetCompat. It then sets layers and counter-rotation on the transaction,
 * applies it, stores a finish runnable keyed by the transition token, and calls the runner's
 * onAnimationStart. The private filter helpers check a TransitionInfo against a TransitionFilter
 * requirement by requirement and only log the checks that fail.
 */
package com.vivo.recents.shared.system;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_UNDEFINED;

import android.app.ActivityManager;
import android.app.IApplicationThread;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.view.IRecentsAnimationRunner;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.RemoteTransition;
import android.window.TransitionFilter;
import android.window.TransitionInfo;
import android.window.WindowAnimationState;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.wm.shell.compat.CounterRotatorCompat;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class RemoteTransitionAdapter {
    /**
     * Value compared with a requirement's mOrder in testRequirement; a requirement with this order
     * can only match the change at index 0 of the change list.
     */
    private static final int CONTAINER_ORDER_TOP = 1;
    private static final String TAG = "RemoteTransitionAdapter";
    /**
     * Wraps the adapter's runner through adaptRemoteRunner and binds the result to this process's
     * application thread under the given name, using the three-argument RemoteTransition
     * constructor.
     */
    public static RemoteTransition adaptRemoteAnimation(RemoteAnimationAdapter remoteAnimationAdapter,
                                                        Context context,
                                                        String name,
                                                        ComponentName launcherName) {
        final IRemoteTransition remoteTransition = adaptRemoteRunner(remoteAnimationAdapter.getRunner(), launcherName);
        RemoteTransition transition = new RemoteTransition(remoteTransition, context.getIApplicationThread(), name);
        return transition;
    }
    /**
     * Builds a four-requirement filter: a standard task that opens or comes to front at the top
     * order, a home task that closes or goes to back with launcherName as its top activity, and
     * two negated flag requirements. It then derives filter2 from that requirement array and tests
     * only filter2 against info, which logs mismatches and changes nothing.
     */
    private static void testTransitionFilter(TransitionInfo info, ComponentName launcherName){
        TransitionFilter filter = new TransitionFilter();
        filter.mNotFlags = 256;
        filter.mRequirements = new TransitionFilter.Requirement[4];
        filter.mRequirements[0] = new TransitionFilter.Requirement();
        filter.mRequirements[1] = new TransitionFilter.Requirement();
        filter.mRequirements[2] = new TransitionFilter.Requirement();
        filter.mRequirements[3] = new TransitionFilter.Requirement();
        filter.mRequirements[0].mActivityType = ACTIVITY_TYPE_STANDARD;
        filter.mRequirements[0].mModes = new int[]{WindowManager.TRANSIT_OPEN, WindowManager.TRANSIT_TO_FRONT};
        filter.mRequirements[0].mOrder = CONTAINER_ORDER_TOP;
        filter.mRequirements[1].mActivityType = ACTIVITY_TYPE_HOME;
        filter.mRequirements[1].mModes = new int[]{WindowManager.TRANSIT_CLOSE, WindowManager.TRANSIT_TO_BACK};
        filter.mRequirements[1].mTopActivity = launcherName;
        filter.mRequirements[2].mFlags = 4;
        // A requirement with mNot set counts as failing when some change does match it, so
        // testTransitionFilter logs it in that case.
        filter.mRequirements[2].mNot = true;
        filter.mRequirements[3].mFlags = 262144;
        filter.mRequirements[3].mNot = true;

        TransitionFilter filterCopy = new TransitionFilter();
        filterCopy.mNotFlags = 256;
        filterCopy.mRequirements = Arrays.copyOf(filter.mRequirements, filter.mRequirements.length);
        filterCopy.mRequirements[0].mModes = new int[]{WindowManager.TRANSIT_CHANGE};
        filterCopy.mRequirements[0].mFlags = 1048576;

        TransitionFilter filter2 = new TransitionFilter();
        filter2.mNotFlags = 256;
        // The copy is one slot longer than the source, and the extra last slot is filled below
        // before the filter is tested.
        filter2.mRequirements = Arrays.copyOf(filter.mRequirements, filter.mRequirements.length + 1);
        filter2.mRequirements[0].mMustBeIndependent = false;
        filter2.mRequirements[0].mModes = new int[]{WindowManager.TRANSIT_OPEN, WindowManager.TRANSIT_TO_FRONT};
        filter2.mRequirements[0].mFlags = 512;
        filter2.mRequirements[0].mActivityType = ACTIVITY_TYPE_UNDEFINED;

        // The slot added by copyOf starts as null, and testRequirement would dereference it, so it
        // must be set before the call on the last line.
        filter2.mRequirements[filter2.mRequirements.length - 1] = new TransitionFilter.Requirement();
        filter2.mRequirements[filter2.mRequirements.length - 1].mActivityType = ACTIVITY_TYPE_STANDARD;
        filter2.mRequirements[filter2.mRequirements.length - 1].mModes = new int[]{WindowManager.TRANSIT_OPEN, WindowManager.TRANSIT_TO_FRONT};

        testTransitionFilter(info,filter2);
    }

    /**
     * When isBoar is set, looks up by reflection a four-argument RemoteTransition constructor that
     * also takes the adapter's IRecentsAnimationRunner. If that constructor is missing or
     * construction throws, it falls back to the three-argument constructor, which is also the only
     * path when isBoar is false.
     */
    public static RemoteTransition adaptRemoteAnimation(RemoteAnimationAdapter remoteAnimationAdapter,
                                                        Context context,
                                                        String name,
                                                        boolean isBoar,
                                                        ComponentName mTopActivity) {
        final IRemoteTransition remoteTransition = adaptRemoteRunner(remoteAnimationAdapter.getRunner(), mTopActivity);

        RemoteTransition transition = null;
        if (isBoar) {
            try {
                transition = (RemoteTransition) RemoteTransition.class.getConstructor(
                                IRemoteTransition.class, IApplicationThread.class, String.class, IRecentsAnimationRunner.class)
                        .newInstance(
                                remoteTransition,
                                context.getIApplicationThread(),
                                name,
                                RemoteAnimationAdapterCompat.getIRecentsAnimationRunner(remoteAnimationAdapter));
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                transition = new RemoteTransition(remoteTransition, context.getIApplicationThread(), name);
            }
        } else {
            transition = new RemoteTransition(remoteTransition, context.getIApplicationThread(), name);
        }
        return transition;
    }

    /**
     * Repeats the checks of a TransitionFilter against info and only logs each failing check. It
     * never stops early, so one transition can log several failures. The order is: transition type
     * set (only when mTypeSet is non-null), required flags, forbidden flags, then each requirement
     * through testRequirement.
     */
    private static void testTransitionFilter(TransitionInfo info, TransitionFilter mRequirement){
        boolean typePass = false;
        if (mRequirement.mTypeSet != null) {
            typePass = false;
            for (int i = 0; i < mRequirement.mTypeSet.length; ++i) {
                if (info.getType() != mRequirement.mTypeSet[i]) continue;
                typePass = true;
                break;
            }
            if (!typePass) {
                LogUtils.e(TAG,"typePass not "+info.getType());
            }

        }
        // Every bit of mFlags must be set in the info flags; for example, mFlags 0b110 against
        // flags 0b100 gives 0b100, which is not 0b110, so it logs.
        if ((info.getFlags() & mRequirement.mFlags) != mRequirement.mFlags) {
            LogUtils.e(TAG,"mFlags not "+info.getFlags());
        }
        // Sharing even a single bit with mNotFlags counts as a failure.
        if ((info.getFlags() & mRequirement.mNotFlags) != 0) {
            LogUtils.e(TAG,"mNotFlags not "+info.getFlags());
        }
        if (mRequirement.mRequirements != null) {
            for (int i = 0; i < mRequirement.mRequirements.length; ++i) {
                final boolean matches = testRequirement(info, mRequirement.mRequirements[i]);
                // A requirement fails when its match result equals mNot: a plain requirement that
                // no change matched, or a negated one that some change matched.
                if (matches == mRequirement.mRequirements[i].mNot){
                    LogUtils.e(TAG,"mRequirements matches "+matches + " mRequirement"+mRequirement.mRequirements[i]);
                }
            }
        }
    }
    /**
     * Returns a stub whose binder startAnimation forwards to the five-argument overload with the
     * captured runner. Each stub has its own finish map, so tokens are only tracked within one
     * adapted runner.
     */
    public static IRemoteTransition.Stub adaptRemoteRunner(final IRemoteAnimationRunner runner,final ComponentName mTopActivity) {
        return new IRemoteTransition.Stub() {
            // Maps each transition token that has started but not yet finished to the runnable
            // that finishes it; every access happens under a lock on this map.
            final ArrayMap<IBinder, Runnable> mFinishRunnables = new ArrayMap<>();

            @Override
            public void startAnimation(final IBinder transition, TransitionInfo info,
                                       SurfaceControl.Transaction t,
                                       final IRemoteTransitionFinishedCallback finishCallback) {
                startAnimation(transition, info, t, finishCallback, runner);
            }

            // A version of startAnimation that takes an IRemoteAnimationRunner
            public void startAnimation(final IBinder transition, TransitionInfo info,
                                       SurfaceControl.Transaction t,
                                       final IRemoteTransitionFinishedCallback finishCallback,
                                       IRemoteAnimationRunner iRemoteAnimationRunner) {

                // The wrap calls fill this map, keyed by each wrapped change's leash with the
                // leash used for the animation as the value. Only changes found here are handled
                // below, and the map is cleared once the animation finishes.
                final ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
                final RemoteAnimationTarget[] apps =
                        RemoteAnimationTargetCompat.wrapApps(info, t, leashMap);
                final RemoteAnimationTarget[] wallpapers =
                        RemoteAnimationTargetCompat.wrapNonApps(
                                info, true /* wallpapers */, t, leashMap);
                final RemoteAnimationTarget[] nonApps =
                        RemoteAnimationTargetCompat.wrapNonApps(
                                info, false /* wallpapers */, t, leashMap);
                StringBuffer sb = new StringBuffer();
                try {
                    sb.append("startAnimation").append(" apps:").append(apps.length).append(" wallpapers:").append(wallpapers.length).append(" nonApps:").append(nonApps.length);
                    LogUtils.d(TAG,sb.toString());
                }catch (Exception e){
                    LogUtils.d(TAG,"startAnimation Exception e"+e.getMessage(),e);
                }
                int layer = 0;
                int rotoDegree = 0;
                int endDisplayWidth = 0;
                int endDisplayHeight = 0;
                TransitionInfo.Change topTaskChange = null;
                TransitionInfo.Change freeformChange = null;
                boolean isBackAnim = false;
                // Scans the wrapped changes from last to first. A home task change becomes
                // topTaskChange, and layer counts its position from the end (5 changes with home
                // at index 3 gives layer 2). isBackAnim is set when that home change opens or
                // comes to front. A wallpaper-flagged change is kept as freeformChange. Because
                // the scan runs backwards, the lowest-index match of each kind wins.
                for (int i = info.getChanges().size() - 1; i >= 0; i--) {
                    final TransitionInfo.Change change = info.getChanges().get(i);
                    if (!leashMap.containsKey(change.getLeash())) {
                        continue;
                    }
                    if (change.getTaskInfo() != null && change.getTaskInfo().getActivityType()
                            == ACTIVITY_TYPE_HOME) {
                        topTaskChange = change;
                        layer = info.getChanges().size() - i;
                        isBackAnim = change.getMode() == WindowManager.TRANSIT_OPEN
                                || change.getMode() == WindowManager.TRANSIT_TO_FRONT;
                    } else if ((change.getFlags() & TransitionInfo.FLAG_IS_WALLPAPER) != 0) {
                        freeformChange = change;
                    }
                    // A root change with a set end rotation that differs from its start gives the
                    // rotation delta and end display size; start 1, end 0 gives rotoDegree -1.
                    if (change.getParent() == null
                            && change.getEndRotation() >= 0
                            && change.getEndRotation() != change.getStartRotation()) {
                        rotoDegree = change.getEndRotation() - change.getStartRotation();
                        endDisplayWidth = (int) change.getEndAbsBounds().width();
                        endDisplayHeight = (int) change.getEndAbsBounds().height();
                    }
                }

                CounterRotatorCompat topTaskRotator = CounterRotatorCompat.create();
                CounterRotatorCompat freeformRotator = CounterRotatorCompat.create();
                // The top-task counter-rotator is set up only when there is a rotation and the
                // home change has a parent, whose change must be present in info for its leash to
                // be found.
                if (topTaskChange != null && rotoDegree != 0 && topTaskChange.getParent() != null) {
                    // Counter-rotate the top task because it will be rotated as part of its parent.
                    topTaskRotator.setup(t, info.getChange(topTaskChange.getParent()).getLeash(),
                            rotoDegree, endDisplayWidth, endDisplayHeight);
                    if (topTaskRotator.getSurface() != null) {
                        t.setLayer(topTaskRotator.getSurface(), layer);
                    }
                }

                // In the back case the rotator surface is placed at 3 times the change count.
                // Independent closing or to-back leashes get layer 3n - i, so lower indexes end up
                // higher (n = 4: index 0 gets 12, index 3 gets 9). These leashes are moved under
                // the top-task rotator, and every wallpaper is then shown fully opaque.
                if (isBackAnim) {
                    if (topTaskRotator.getSurface() != null) {
                        t.setLayer(topTaskRotator.getSurface(), 3 * info.getChanges().size());
                    }
                    for (int i = info.getChanges().size() - 1; i >= 0; i--) {
                        final TransitionInfo.Change change = info.getChanges().get(i);
                        final SurfaceControl leash = leashMap.get(change.getLeash());
                        if (leash == null) {
                            continue;
                        }
                        final TransitionInfo.Change currentChange = info.getChanges().get(i);
                        int mode = currentChange.getMode();
                        if (TransitionInfo.isIndependent(change, info) &&
                                (mode == WindowManager.TRANSIT_CLOSE
                                        || mode == WindowManager.TRANSIT_TO_BACK)
                                && change.getFlags() != TransitionInfo.FLAG_IS_WALLPAPER) {
                            t.setLayer(leash, (3 * info.getChanges().size()) - i /* layer */);
                            topTaskRotator.addChild(t, leash);
                        }
                    }
                    for (int i = wallpapers.length - 1; i >= 0; i--) {
                        t.show(wallpapers[i].leash);
                        t.setAlpha(wallpapers[i].leash, 1f);
                    }
                } else {
                    // Otherwise the home leash goes under the top-task rotator. During a rotation,
                    // a wallpaper change that has a parent gets its own counter-rotator at layer
                    // -1, and its leash is moved under it.
                    if (topTaskChange != null) {
                        // Counter-rotate the top task during rotation.
                        topTaskRotator.addChild(t, leashMap.get(topTaskChange.getLeash()));
                    }
                    if (freeformChange != null && rotoDegree != 0
                            && freeformChange.getParent() != null) {
                        freeformRotator.setup(t, info.getChange(freeformChange.getParent())
                                .getLeash(), rotoDegree, endDisplayWidth, endDisplayHeight);
                        if (freeformRotator.getSurface() != null) {
                            t.setLayer(freeformRotator.getSurface(), -1);
                            freeformRotator.addChild(t, leashMap.get(freeformChange.getLeash()));
                        }
                    }
                }
                // All layering and reparenting is applied before the runner starts, so the targets
                // it receives already carry these settings.
                t.apply();

                // Runs at most once per transition, because only the caller that removes the token
                // from mFinishRunnables under the lock goes on. It undoes both counter-rotations
                // in a fresh transaction, releases info's surfaces and empties leashMap. It then
                // reports completion with that transaction to finishCallback.
                Runnable animFinishedCallback = () -> {
                    final SurfaceControl.Transaction finishTransaction =
                            new SurfaceControl.Transaction();
                    synchronized (mFinishRunnables) {
                        if (mFinishRunnables.remove(transition) == null) {
                            return;
                        }
                    }

                    topTaskRotator.cleanUp(finishTransaction);
                    freeformRotator.cleanUp(finishTransaction);
                    info.releaseAllSurfaces();
                    leashMap.clear();

                    try {
                        finishCallback.onTransitionFinished(null, finishTransaction);
                        finishTransaction.close();
                    } catch (RemoteException e) {
                        LogUtils.e("ActivityOptionsCompat",
                                "Failed to call app controlled animation finished callback", e);
                    }
                };

                // Adapts the runner's legacy finish callback to the runnable; asBinder returns
                // null, so it is handed to the runner as a plain local object.
                IRemoteAnimationFinishedCallback callbackWrapper =
                        new IRemoteAnimationFinishedCallback() {
                            @Override
                            public IBinder asBinder() {
                                return null;
                            }

                            @Override
                            public void onAnimationFinished() {
                                animFinishedCallback.run();
                            }
                        };
                // Registered before onAnimationStart, so a runner that finishes at once still
                // finds the entry and the finish is not dropped.
                synchronized (mFinishRunnables) {
                    mFinishRunnables.put(transition, animFinishedCallback);
                }

                try {
                    // The legacy transit type is passed as TRANSIT_OLD_NONE, and the three target
                    // arrays are the ones built from info above.
                    iRemoteAnimationRunner.onAnimationStart(WindowManager.TRANSIT_OLD_NONE, apps,
                            wallpapers, nonApps, callbackWrapper);
                } catch (RemoteException e) {
                }
            }

            @Override
            public void mergeAnimation(IBinder transition, TransitionInfo info,
                                       SurfaceControl.Transaction t,
                                       IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback) {

            }

            @Override
            public void takeOverAnimation(IBinder transition, TransitionInfo info,
                                          SurfaceControl.Transaction t,
                                          IRemoteTransitionFinishedCallback finishCallback,
                                          WindowAnimationState[] states) {

            }

            @Override
            public void onTransitionConsumed(IBinder transition, boolean aborted) {
            }
        };
    }

    /**
     * A requirement without mTopActivity matches any task, even a null one. Otherwise the task
     * must exist and its topActivity must equal the required component.
     */
    private static boolean matchesTopActivity(
            ActivityManager.RunningTaskInfo task,
            TransitionFilter.Requirement mRequirement) {
        if (mRequirement.mTopActivity == null) {
            return true;
        }
        if (task == null) {
            return false;
        }

        return mRequirement.mTopActivity.equals(task.topActivity);
    }
    /**
     * Returns true on the first change, scanning from last to first, that passes every check in
     * this order: independence, top order, activity type, top activity, mode, flags, task
     * presence. sb records why each skipped change failed and is logged only when the outcome is a
     * failure for this requirement: a match with mNot set, or no match without it. An empty change
     * list returns false.
     */
    private static boolean testRequirement(TransitionInfo info, TransitionFilter.Requirement mRequirement) {
        StringBuffer sb = new StringBuffer();
        sb.append("testRequirement :");
        // Go through changes to verify
        for (int i = info.getChanges().size() - 1; i >= 0; --i) {
            final TransitionInfo.Change change = info.getChanges().get(i);

            if (mRequirement.mMustBeIndependent && !TransitionInfo.isIndependent(change, info)) {
                sb.append("##mMustBeIndependent:").append(change);
                continue;
            }
            // With CONTAINER_ORDER_TOP only index 0 can match, so every other change is skipped
            // here.
            if (mRequirement.mOrder == CONTAINER_ORDER_TOP && i > 0) {
                sb.append("##CONTAINER_ORDER_TOP:").append(change);
                continue;
            }
            if (mRequirement.mActivityType != ACTIVITY_TYPE_UNDEFINED) {
                if (change.getTaskInfo() == null || change.getTaskInfo()
                        .getActivityType() != mRequirement.mActivityType) {
                    sb.append("##mActivityType:").append(change.getTaskInfo() != null ? change.getTaskInfo()
                            .getActivityType() : " getTaskInfoIsNull").append(" change:").append(change);
                    // Doesn't match requested activity type.
                    continue;
                }
            }
            if (!matchesTopActivity(change.getTaskInfo(), mRequirement)) {
                sb.append("##matchesTopActivity:").append(change);
                continue;
            }
            // A null mModes accepts any mode; otherwise the change's mode must equal one of the
            // listed values.
            if (mRequirement.mModes != null) {
                boolean found = false;
                for (int j = 0; j < mRequirement.mModes.length; ++j) {
                    if (mRequirement.mModes[j] == change.getMode()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    sb.append("##mModes:").append(change);
                    // doesn't match one of the set modes.
                    continue;
                }
            }
            if ((change.getFlags() & mRequirement.mFlags) != mRequirement.mFlags) {
                sb.append("##mFlags:").append(change);
                continue;
            }
            if (mRequirement.mMustBeTask && change.getTaskInfo() == null) {
                sb.append("##mMustBeTask:").append(change);
                // Doesn't match requires task
                continue;
            }
            if (mRequirement.mNot) {
                LogUtils.e(TAG,sb.toString());
            }
            return true;
        }
        if (!mRequirement.mNot) {
            LogUtils.e(TAG,sb.toString());
        }
        return false;
    }
}
