/*
 * Renders for the native engine inside a GLSurfaceView. Surface creation initializes the native
 * side once per process with the APK path, files directory, expansion file name and asset manager,
 * and ends the app on any later creation. The first size change passes dimensions to native code,
 * swapped in landscape. Each frame handles requests flagged by other threads, paces to about 16
 * ms, renders natively, and then reports any finished video ad.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {
	private Context context;
	private int width;
	private int height;
	/**
	 * Set from other threads and reset on the GL thread in onDrawFrame, so each request is acted
	 * on once.
	 */
	public static volatile boolean authorizePlayer = false;
	public static volatile boolean callInitServices = false;

	private long startTime;
	private long endTime;

	/**
	 * Static, so it spans renderer instances in one process: any second onSurfaceCreated, even
	 * from this renderer, takes the exit branch.
	 */
	static boolean firstCreated = true;
	private static boolean firstChange = true;
	private static GameRenderer instance;

	public AssetManager assetManager;

	public GameRenderer(Context context) {
		this.context = context;
		instance = this;
	}

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

		if (firstCreated) {

			// for multiple activities
			Log.i("SURFACE", "*** Created first ***");

			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK);

			// Get asset path
			ApplicationInfo appInfo = null;
			PackageManager packMgmr = context.getPackageManager();
			try {
				appInfo = packMgmr.getApplicationInfo(
						EngineActivity.mConfig.PackageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Without the application info there is no APK path to give nativeInit, so the GL
				// thread is stopped with an exception.
				throw new RuntimeException("Unable to locate assets, abort...");
			}

			assetManager = context.getAssets();

			String sourcePath = appInfo.sourceDir;
			File appDataPath = EngineActivity.getInstance().getApplicationContext().getFilesDir();
			Log.i("file path", appDataPath.toString());

			String mainExpansionAPKFileName = EngineActivity.getMainExpansionAPKFileName();

			Log.i("JAVA", "nativeInit");
			nativeInit(sourcePath, appDataPath.toString(), mainExpansionAPKFileName, assetManager);

			firstCreated = false;
		}
		else {
			// another screen was created in the same process
			Log.i("SURFACE", "*** Created multiple times ***");
			EngineActivity.exit();
		}

	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES20.glViewport(0, 0, w, h);

		Log.i("JAVA", "onSurfaceChanged");

		if (firstChange) {
			firstChange = false;

            Log.i("JAVA", "first nativeResize");

			Log.i("JAVA", "resolution:" + w + "x" + h);
            // The larger side is checked: 800x480 passes, while 640x360 triggers the alert because
            // 640 < 480 is false but… the larger side 640 passes too; only a larger side under
            // 480, such as 320x240, triggers it.
            if (w > h) {
				// Here we know how big the screen is: grab the biggest value
                // to check resolution
				if (w < 480)
                    EngineActivity.alertSmallResolution();
			} else {
				if (h < 480)
                    EngineActivity.alertSmallResolution();
            }

			// In landscape the values are swapped: a 1920x1080 surface reaches nativeResize as
			// (1080, 1920).
			if (!EngineActivity.getInstance().isLandscapeOriented()) {
				nativeResize(w, h);
				width = w;
				height = h;
            } else {
				nativeResize(h, w);
				width = h;
				height = w;
            }
        } else {
            // Later size changes only update the viewport; the native side keeps the first
            // dimensions.
            Log.i("JAVA", "late nativeResize");
			System.gc();
        }
    }

	public void onDrawFrame(GL10 gl) {

		if(authorizePlayer) {
			authorizePlayer = false;
			EngineActivity.nativePlayerAuthorized();
		}

		if(callInitServices) {
			callInitServices = false;
			// onDrawFrame runs on the GL thread, so initServices is posted to the main looper
			// instead.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){
				@Override
				public void run() {
					EngineActivity.getInstance().initServices();
				}
			});

		}

		try {

			// startTime starts at 0, so the first frame never sleeps; if 10 ms passed since the
			// last frame start, this sleeps 6. startTime is taken after the sleep.
			endTime = System.currentTimeMillis();
			long elapsed = endTime - startTime;
			if (elapsed < 16) {
				Thread.sleep(16 - elapsed);
			}
			startTime = System.currentTimeMillis();

		}
		catch (java.lang.InterruptedException e) {
		}

		nativeRender();
		// Checked after rendering and reset afterwards, so each ad result reaches native code
		// once.
		if (EngineActivity.WasAdShown()) {
			if (EngineActivity.WasVideoAdSuccesfulView()) {
				EngineActivity.nativeAdVideoShown();
			}
			else {
				EngineActivity.nativeAdVideoCanceled();
			}
			EngineActivity.resetVideoAdShown();
		}
	}

	public static native void nativeInit(String file_path, String basePath, String mainExpansionAPKFileName, AssetManager assetManager);
	public static native void nativeResize(int w, int h);
	public static native void nativeRender();
	public static native void nativeReloadGLResources();
}
