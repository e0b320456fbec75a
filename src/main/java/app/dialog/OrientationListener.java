/*
 * Listens to device tilt through OrientationEventListener and snaps each reading to 0, 90, 180 or
 * 270 degrees. It then pushes the result into a target whose type depends on mode. In mode 0 the
 * target is an OrientationState: a change of angle or display rotation is recorded there and
 * turned into a rotation on the survey video holder it references. In any other mode the target is
 * an ActivityOrientation: the angle is first reduced by its lock setting and recorded, and a
 * change then updates its camera controller's encoder orientation and display rotation under the
 * camera lock before the camera view is told. Work happens only when the snapped angle or the
 * display rotation differs from the recorded one, so repeated readings within one quarter turn
 * cost only a comparison.
 */
package app.dialog;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.ViewGroup;

import app.diagnostics.DiagnosticsLogger;
import app.photo.ActivityOrientation;
import app.photo.CameraController;
import app.photo.CameraListener;
import app.photo.CameraParameterSetter;
import app.survey.alarm.AlarmResultLoader;
import app.player.SurveyVideoController;
import com.teltaria.engine.widget.SurveyVideoHolder;

public final class OrientationListener extends OrientationEventListener {
   /**
    * Chooses the branch of onOrientationChanged and so how target is cast; it is fixed at
    * construction.
    */
   public final int mode;
   /**
    * Mutated in place on each accepted change, so the state persists across events.
    */
   public final Object target;

   /** Mode 0 expects an OrientationState target, any other mode an ActivityOrientation. */
   public OrientationListener(Object target,Context context,int mode) {
      // SENSOR_DELAY_UI sets the sensor rate; no callbacks arrive until the caller calls enable().
      super(context,SensorManager.SENSOR_DELAY_UI);

      this.mode=mode;
      this.target=target;
   }

   @Override
   public final void onOrientationChanged(int degrees) {
      switch(mode) {
         case 0:
         {
            final OrientationState target=(OrientationState)this.target;
            
            float theta;
            // Snaps the raw angle to the nearest quarter turn, with the boundaries 45 and 315
            // going to 0 and 135 and 225 going to 180; for example 100 gives 270 and 300 gives 90.
            // The unknown reading -1, reported when the device lies flat, also falls to 0.
            if(degrees>45 && degrees<315) {
               if(degrees>=135 && degrees<=225)
                  theta=180;
               else if(degrees>45 && degrees<135)
                  theta=270;
               else if(degrees>225 && degrees<315)
                  theta=90;
               else
                  theta=0;
            } else
               theta=0;
            
            // Comparing the display rotation as well means a screen rotation with unchanged tilt
            // still refreshes the video.
            final int displayRotation=target.display.getRotation();
            if(theta!=target.orientation || displayRotation!=target.rotation) {
               target.orientation=theta;
               target.rotation=displayRotation;
   
               DiagnosticsLogger.logDebug(
                  OrientationState.class,"New orientation "+
                     target.orientation+" rotation "+target.rotation);

               AlarmResultLoader holder=target.holder;
               if(holder!=null) {
                  float orientation=target.orientation;
                  boolean rotated;
                  // rotated is false only when the display is at rotation 0, or at ROTATION_90
                  // when reversed is set; every other rotation counts as rotated.
                  if(!target.reversed && target.rotation==0 ||
                        target.reversed && target.rotation==Surface.ROTATION_90)
                     rotated=false;
                  else
                     rotated=true;

                  // Assumes holder.target is a SurveyVideoController; any other type throws
                  // ClassCastException here.
                  boolean transposed=((SurveyVideoController)holder.target).
                     landscape;
                  SurveyVideoHolder videoHolder=((SurveyVideoController)holder.
                     target).videoHolder;

                  // The branches below amount to a rule: without transposition the video rotation
                  // equals the snapped orientation, and with it the rotation is the orientation
                  // plus 270; rotated adds a further 180, all modulo 360. For example, transposed,
                  // orientation 180 and rotated gives 180+270+180 = 630, which is 270.
                  if(transposed) {
                     if(orientation==0) {
                        if(rotated)
                           videoHolder.setVideoRotation(90);
                        else
                           videoHolder.setVideoRotation(270);
                     } else if(orientation==180) {
                        if(rotated)
                           videoHolder.setVideoRotation(270);
                        else
                           videoHolder.setVideoRotation(90);
                     } else if(orientation==90) {
                        if(rotated)
                           videoHolder.setVideoRotation(180);
                        else
                           videoHolder.setVideoRotation(0);
                     } else if(orientation==270) {
                        if(rotated)
                           videoHolder.setVideoRotation(0);
                        else
                           videoHolder.setVideoRotation(180);
                     }
                  } else {
                     if(orientation==0) {
                        if(rotated)
                           videoHolder.setVideoRotation(180);
                        else
                           videoHolder.setVideoRotation(0);
                     } else if(orientation==180) {
                        if(rotated)
                           videoHolder.setVideoRotation(0);
                        else
                           videoHolder.setVideoRotation(180);
                     } else if(orientation==90) {
                        if(rotated)
                           videoHolder.setVideoRotation(270);
                        else
                           videoHolder.setVideoRotation(90);
                     } else if(orientation==270) {
                        if(rotated)
                           videoHolder.setVideoRotation(90);
                        else
                           videoHolder.setVideoRotation(270);
                     }
                  }
               }
            }

            break;
         }
         default:
         {
            final ActivityOrientation target=(ActivityOrientation)this.target;

            float theta;
            // Uses the same quarter-turn snapping as mode 0.
            if(degrees>45 && degrees<315) {
               if(degrees>=135 && degrees<=225)
                  theta=180;
               else if(degrees>45 && degrees<135)
                  theta=270;
               else if(degrees>225 && degrees<315)
                  theta=90;
               else
                  theta=0;
            } else
               theta=0;

            // lastAngle keeps the snapped angle before any lock is applied.
            target.lastAngle=theta;
            float orientation;
            // Locked orientation 1 turns 90 and 270 into 0, and 2 turns 0 and 180 into 90. The
            // other angles, and any other lock mode, pass through unchanged.
            if(target.orientationLocked) {
               if(target.lockedOrientation==1) {
                  if(theta==90 || theta==270)
                     orientation=0;
                  else
                     orientation=theta;
               } else if(target.lockedOrientation==2) {
                  if(theta==0 || theta==180)
                     orientation=90;
                  else
                     orientation=theta;
               } else
                  orientation=theta;
            } else
               orientation=theta;

            final int displayRotation=ActivityOrientation.readRotation(target.display);
            // The comparison uses the lock-adjusted angle, so under a lock, tilting between angles
            // that map to the same value triggers nothing unless the display rotation changes.
            if(orientation!=target.angle ||
                  displayRotation!=target.rotation) {
               target.angle=orientation;
               target.rotation=displayRotation;

               CameraController cameraController=target.controller;
               if(cameraController!=null) {
                  int encoderOrientation;
                  // Maps the controller's listener rotation 1, 2 and 3 to 0, 90 and 180; any other
                  // value, including 0, maps to 270.
                  int ndkOrientation=cameraController.orientationListener.rotation;
                  if(ndkOrientation==1)
                     encoderOrientation=0;
                  else if(ndkOrientation==2)
                     encoderOrientation=90;
                  else if(ndkOrientation==3)
                     encoderOrientation=180;
                  else
                     encoderOrientation=270;

                  // acquireLock waits only a bounded time. When the lock stays held elsewhere, this
                  // update is logged and skipped, and orientation stays unrecorded until the next
                  // change event.
                  if(cameraController.orientation!=encoderOrientation) {
                     if(cameraController.cameraLock.acquireLock()) {
                        // When not previewing, the holder is not touched, but
                        // cameraController.orientation is still set below, so a later event with
                        // the same value skips this block.
                        if(cameraController.previewing) {
                           try {
                              CameraParameterSetter cameraHolder=cameraController.cameraHolder;
                              if(cameraHolder.orientation!=encoderOrientation) {
                                 cameraHolder.orientation=encoderOrientation;
                                 cameraHolder.applyOrientation();
                              }
                           } catch(Exception exception) {
                              DiagnosticsLogger.logThrowable(
                                 CameraController.class,exception);
                           }
                        }
                        // Released after the try, so an Exception thrown by applyOrientation still
                        // frees the lock.
                        cameraController.cameraLock.releaseLock();
                        cameraController.orientation=encoderOrientation;
                     } else
                        DiagnosticsLogger.logError(CameraController.class,"Failed to request lock. UO");
                  }

                  // This second locked section runs on every angle or rotation change, whether or
                  // not the encoder orientation changed.
                  if(cameraController.cameraLock.acquireLock()) {
                     if(cameraController.previewing) {
                        try {
                           int sensorOrientation=(int)cameraController.orientationListener.angle;
                           // Swaps 90 and 270 and leaves 0 and 180 unchanged, so an angle of 90
                           // gives a display rotation of 270.
                           if(sensorOrientation==90)
                              sensorOrientation=270;
                           else if(sensorOrientation==270)
                              sensorOrientation=90;

                           CameraParameterSetter cameraHolder=cameraController.cameraHolder;
                           if(cameraHolder.displayRotation!=sensorOrientation) {
                              cameraHolder.displayRotation=sensorOrientation;
                              cameraHolder.applyDisplayRotation();
                           }
                        } catch(Exception exception) {
                           DiagnosticsLogger.logThrowable(
                              CameraController.class,exception);
                        }
                     }
                     cameraController.cameraLock.releaseLock();
                  } else
                     DiagnosticsLogger.logError(CameraController.class,"Failed to request lock. UO");

                  // Assumes a non-null cameraView implements CameraListener; it receives the
                  // display rotation and the lock-adjusted angle, not the raw snapped one.
                  ViewGroup preview=cameraController.cameraView;
                  if(preview!=null)
                     ((CameraListener)preview).onOrientationChanged(
                        displayRotation,orientation);
               }
            }

            break;
         }
      }
   }
}
