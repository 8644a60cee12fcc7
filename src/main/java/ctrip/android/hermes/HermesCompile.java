/*
 * Sends Hermes compile requests to HermesService over a bound AIDL interface. It is a single
 * shared instance whose constructor binds the service. Until the binder connects, runCompileTask
 * queues (workspace, path) pairs. onServiceConnected registers a completion callback that forwards
 * to the caller's OnHermesCompileDoneCallback and then sends the queued tasks. The stop and remove
 * methods forward to the service when connected, and otherwise drop entries from the queue.
 * resetBusinessWorkSpace works on local files only.
 */
package ctrip.android.hermes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HermesCompile {
    private static HermesCompile sInstance = null;
    /**
     * Tasks waiting for the binder. Pair equality compares both members, so contains and remove
     * match by value.
     */
    private final List<Pair<String, String>> mDelayCompileQueue = Collections.synchronizedList(new LinkedList<>());
    private Context mApplicationCtx;
    /**
     * Holds the flag from the latest runCompileTask call. Queued tasks are later sent with this
     * value, not the one they were queued with.
     */
    private boolean mEnableIncrementCompile = false;
    private OnHermesCompileDoneCallback mHermesCompileDone = null;
    /**
     * Null until onServiceConnected and reset to null on disconnect, death or a null binding.
     * Every method checks it to choose between a remote call and queue handling.
     */
    private IHermesAidlInterface mHermesAidlInterface;
    private HermesCompile(Context context) {
        mApplicationCtx = context;
        startCompileService();
    }

    /**
     * Deletes children first and the directory last, because File.delete does not remove a
     * non-empty directory.
     */
    private void deleteFolderAndFile(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] fileList = f.listFiles();
            if(fileList == null || fileList.length == 0){
                f.delete();
            }else {
                for (File file : fileList) {
                    deleteFolderAndFile(file);
                }
                f.delete();
            }
        }
    }

    /**
     * Only the context from the first call is kept, and later contexts are ignored.
     */
    public static HermesCompile getInstance(Context context) {
        if (sInstance == null) {
            // Double check
            synchronized (HermesCompile.class) {
                if (sInstance == null) {
                    sInstance = new HermesCompile(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. With a null context nothing is bound, and
     * tasks stay queued.
     */
    private void startCompileService() {
        if (mApplicationCtx != null) {
            Intent intent = new Intent(mApplicationCtx, HermesService.class);
            mApplicationCtx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName componentName) {
            mHermesAidlInterface = null;
        }

        @Override
        public void onNullBinding(ComponentName componentName) {
            mHermesAidlInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Converts the raw binder into the AIDL proxy used by every remote call.
            mHermesAidlInterface = IHermesAidlInterface.Stub.asInterface(binder);

            try {
                // The callback is registered before the queue is sent, so results of those tasks
                // reach it.
                mHermesAidlInterface.registerCompileDone(new ICompileAidlInterface.Stub() {
                    @Override
                    public void onHermesCompileDone(String workspace, String relativePathOfJSFile, int result, long compileTimeMS, boolean enableIncrementCompile) throws RemoteException {
                        try {
                            if (mHermesCompileDone != null) {
                                // The field is read when each result arrives, so a callback set
                                // after binding still gets results. Throwables are caught here so
                                // a failing callback does not propagate into the binder call.
                                mHermesCompileDone.onHermesCompileDone(workspace, relativePathOfJSFile, result, compileTimeMS, enableIncrementCompile);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // 处理delay任务
            if (mDelayCompileQueue != null && !mDelayCompileQueue.isEmpty()) {
                // The interface is now non-null, so runCompileTask forwards each pair directly
                // instead of queueing it again. The queue is cleared afterwards, so a task whose
                // remote call fails is not retried.
                for (Pair pair : mDelayCompileQueue) {
                    runCompileTask((String) pair.first, (String) pair.second, mEnableIncrementCompile);
                }
                mDelayCompileQueue.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mHermesAidlInterface = null;
        }
    };

    /**
     * When connected, it unregisters the callback before asking the service to exit. When not
     * connected, it only drops the queued tasks.
     */
    public void exitCompileProcess() {
        // 退出编译进程
        if (mHermesAidlInterface != null) {
            try {
                mHermesAidlInterface.unregisterCompileDone();
                mHermesAidlInterface.exitCompileProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mDelayCompileQueue.clear();
        }
    }

    /**
     * Returns false when not connected or when the remote call fails.
     */
    public boolean isIncrementalCompiling(String workspace, String relativePathOfJSFile) {
        if (mHermesAidlInterface != null) {
            try {
                return mHermesAidlInterface.isIncrementalCompiling(workspace, relativePathOfJSFile);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void removeCompileTask(String workspace, String relativePathOfJSFile) {
        if (mHermesAidlInterface != null) {
            try {
                mHermesAidlInterface.removeCompileTask(workspace, relativePathOfJSFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mDelayCompileQueue.remove(new Pair<>(workspace, relativePathOfJSFile));
        }
    }


    /**
     * 此方法重置业务包配置到初始状态
     */
    public void resetBusinessWorkSpace(String workspace) {
        // Each path is the workspace plus a fixed name, for example "/w" gives
        // "/w/_crn_config_v4". An empty workspace returns early instead of building paths at the
        // root.
        if (TextUtils.isEmpty(workspace)) return;

        // 删除可能更新的top下仓库
        File configFileV4 = new File(workspace + "/_crn_config_v4");
        if (configFileV4.exists()) configFileV4.delete();
        // 删除可能更新的当前仓库版本
        File configFileV6 = new File(workspace + "/_crn_config_v6");
        if (configFileV6.exists()) configFileV6.delete();
        // 删除合并文件夹
        File diffFlodder = new File(workspace + "/hbc-modules");
        // Folders go through the recursive helper, and plain files use a single delete.
        if (diffFlodder.exists()) deleteFolderAndFile(diffFlodder);
        // 删除基包副本文件夹
        File diffFlodderBak = new File(workspace + "/hbc-modules-bak");
        if (diffFlodderBak.exists()) deleteFolderAndFile(diffFlodderBak);
        // 删除合并的包
        File bundle = new File(workspace + "/rn_business.hbcbundle");
        if (bundle.exists()) bundle.delete();
        // 删除bundle副本
        File bundleBak = new File(workspace + "/rn_business.hbcbundle-bak");
        if (bundleBak.exists()) bundleBak.delete();
    }

    /**
     * Returns true only when connected and the service reports success. A queued task returns
     * false even though it may run later. An empty path returns false before the flag is changed.
     */
    public boolean runCompileTask(String workspace, String relativePathOfJSFile, boolean enableIncrementCompile) {
        if (TextUtils.isEmpty(relativePathOfJSFile)) return false;
        // The flag is stored even when the task is only queued, so it also decides the mode for
        // tasks already waiting.
        setEnableIncrementCompile(enableIncrementCompile);
        // start hermes compile
        boolean success = false;
        if (mHermesAidlInterface == null) {
            // Skips a pair that is already queued, so repeated calls before connecting send the
            // task once.
            if (!mDelayCompileQueue.contains(new Pair<>(workspace, relativePathOfJSFile))) {
                mDelayCompileQueue.add(new Pair(workspace, relativePathOfJSFile));
            }
            // Binds again on each queued call, in case an earlier binding died or was never made.
            startCompileService();
        } else {
            try {
                success = mHermesAidlInterface.runCompileTask(workspace, relativePathOfJSFile, enableIncrementCompile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public void setEnableIncrementCompile(boolean mEnableIncrementCompile) {
        this.mEnableIncrementCompile = mEnableIncrementCompile;
    }

    public void setHermesCompileDoneCallback(OnHermesCompileDoneCallback callback) {
        mHermesCompileDone = callback;
    }

    public void stopAllTaskAndProcess() {
        if (mHermesAidlInterface != null) {
            try {
                // The remote call stops everything on the service side, while the local branch can
                // only empty the queue.
                mHermesAidlInterface.stopAllTaskAndProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mDelayCompileQueue.clear();
        }
    }

    public void stopCompileTaskAndProcess(String workspace, String relativePathOfJSFile) {
        if (mHermesAidlInterface != null) {
            try {
                // The remote call stops the matching task, while the local branch removes the
                // queued pair by value.
                mHermesAidlInterface.stopCompileTaskAndProcess(workspace, relativePathOfJSFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mDelayCompileQueue.remove(new Pair<>(workspace, relativePathOfJSFile));
        }
    }
}
