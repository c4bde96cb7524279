/*
 * Holds one task's extra boolean flags and its task affinity as plain fields with getter and
 * setter pairs; nothing checks or links the flags to each other. copy overwrites every field from
 * another instance, which is how a Task's final ext takes on another task's values. The last-task
 * flag has a setter but no getter and can be read only through toString. toString leaves out the
 * affinity and the multi-display and flip-only flags.
 */
package com.vivo.recents.shared.model;

/** The vendor's flags of a task, set while the task list loads. */
public class TaskExt {
    public String taskAffinity;
    private boolean mVivoLocked, mMirroring, mMultiDisplayTask, mHybridTask, mVirtualTask, mFlipTask,
            mFlipOnlyTask, mBlurTask, mMultiTask, mLastTask;

    /**
     * Takes every field from o, the affinity string included, so a null affinity in o becomes null
     * here.
     */
    public void copy(TaskExt o) {
        taskAffinity = o.taskAffinity;
        mVivoLocked = o.mVivoLocked;
        mMirroring = o.mMirroring;
        mMultiDisplayTask = o.mMultiDisplayTask;
        mHybridTask = o.mHybridTask;
        mVirtualTask = o.mVirtualTask;
        mFlipTask = o.mFlipTask;
        mFlipOnlyTask = o.mFlipOnlyTask;
        mBlurTask = o.mBlurTask;
        mMultiTask = o.mMultiTask;
        mLastTask = o.mLastTask;
    }

    public boolean isVivoLocked() { return mVivoLocked; }
    public void setIsVivoLocked(boolean v) { mVivoLocked = v; }
    public boolean isMirroring() { return mMirroring; }
    public void setIsMirroring(boolean v) { mMirroring = v; }
    public boolean isMultiDisplayTask() { return mMultiDisplayTask; }
    public void setIsMultiDisplayTask(boolean v) { mMultiDisplayTask = v; }
    public boolean isHybridTask() { return mHybridTask; }
    public void setIsHybridTask(boolean v) { mHybridTask = v; }
    public boolean isVirtualTask() { return mVirtualTask; }
    public void setIsVirtualTask(boolean v) { mVirtualTask = v; }
    public boolean isFlipTask() { return mFlipTask; }
    public void setIsFlipTask(boolean v) { mFlipTask = v; }
    public boolean isFlipOnlyTask() { return mFlipOnlyTask; }
    public void setIsFlipOnlyTask(boolean v) { mFlipOnlyTask = v; }
    public boolean isBlurTask() { return mBlurTask; }
    public void setIsBlurTask(boolean v) { mBlurTask = v; }
    public boolean isMultiTask() { return mMultiTask; }
    public void setIsMultiTask(boolean v) { mMultiTask = v; }
    public void setIsLastTask(boolean v) { mLastTask = v; }

    @Override
    public String toString() {
        return "{locked=" + mVivoLocked + " mirroring=" + mMirroring + " virtual=" + mVirtualTask + " blur=" + mBlurTask
                + " multi=" + mMultiTask + " hybrid=" + mHybridTask + " flip=" + mFlipTask + " last=" + mLastTask + "}";
    }
}
