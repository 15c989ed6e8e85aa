/*
 * Static helpers for gallery projects, each keyed by a capture timestamp. They delete a project's
 * sandbox folder, its database row and its exported images, build confirmation and progress
 * dialogs, and format durations. They also offer reflection and string helpers for method and
 * class names. Paths come from SandBox, which places the original photo beside the effect photo.
 * The two project-delete routines run their steps in opposite orders and handle failure
 * differently.
 */
package com.renbenix.camera360.gallery.temps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.util.FileTool;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.renbenix.baby360.R;

public class GalleryUtil {
    public final static String NO_NAMES = "getClass";
    public final static String CAMERA = "DCIM/Camera";

    /**
     * Removes the project's sandbox directory, then the original photo derived from the timestamp
     * and effect path, then the effect photo itself.
     */
    public static void deleteProject(long tokenMils, String eftPhtoPath) {
        FileTool.delete(SandBox.getSandBoxDir(tokenMils));
        FileTool.delete(SandBox.getOrgPhotoPath(tokenMils, eftPhtoPath));
        FileTool.delete(eftPhtoPath);
    }

    /**
     * Like deleteProject but without the original-photo path.
     */
    public static void deleteProjectForVideo(long tokenMils, String eftPhtoPath) {
        FileTool.delete(SandBox.getSandBoxDir(tokenMils));
        FileTool.delete(eftPhtoPath);
    }

    public static int getScreenWidth(Activity ac) {
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Content must be a format string that takes one integer, which is filled with
     * needDeletePictureSize. The dialog is shown before its orientation is set, and an outside
     * touch does not dismiss it.
     */
    public static BSAlertDialog showCustomDialog(Context context, String Content, String title, int needDeletePictureSize,
                                                 DialogInterface.OnClickListener positiveListener,
                                                 DialogInterface.OnClickListener negaListener, int orientation) {
        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(String.format(Content, needDeletePictureSize));
        builder.setPositiveButton(context.getResources().getString(R.string.syn_photo),
                positiveListener);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_sync_photo),
                negaListener);
        BSAlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOrientation(orientation, true);
        return dialog;
    }

    /**
     * 显示添加照片或者同步照片的进度
     */
    public static BSProgressDialog showProcessPhotosDialog(Context context,
                                                           int processStyle, boolean isCancelable,
                                                           DialogInterface.OnClickListener onClickListener,
                                                           DialogInterface.OnCancelListener onCancelListener,
                                                           DialogInterface.OnDismissListener onDismissListener,
                                                           DialogInterface.OnKeyListener onKeyListener,
                                                           int maxValue, int initValue,
                                                           int orientation) {
        // Only the negative button is set, with the cancel label. Progress starts at initValue out
        // of maxValue, and orientation is applied after show, as in showCustomDialog.
        BSProgressDialog processDialog = new BSProgressDialog(context);
        processDialog.setProgressStyle(processStyle);
        processDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.cancel_sync_photo),
                onClickListener);
        processDialog.setCancelable(isCancelable);
        processDialog.setOnCancelListener(onCancelListener);
        processDialog.setOnDismissListener(onDismissListener);
        processDialog.setOnKeyListener(onKeyListener);
        processDialog.setMax(maxValue);
        processDialog.setProgress(initValue);
        processDialog.show();
        processDialog.setOrientation(orientation, false);
        return processDialog;
    }

    /**
     * Takes the text after the last dot, lower-cases it and strips a trailing "po"; for example
     * "a.b.UserPo" gives "userpo" and then "user". With no dot the whole string is used, and a
     * part shorter than two characters makes substring throw.
     */
    public static String getName(String oldname) {

        int lastindex = oldname.lastIndexOf(".");
        String classname = oldname.substring(lastindex + 1, oldname.length())
                .toLowerCase(Locale.ENGLISH);
        String lastname = classname.substring(classname.length() - 2);

        if (lastname.equals("po"))
            classname = classname.substring(0, classname.length() - 2);
        return classname;
    }

    /**
     * Collects public methods, inherited ones included, whose names start with prefix, leaving out
     * getClass and getId. An empty prefix matches every other method.
     */
    public static List<Method> getMethods(Object obj, String prefix) {
        Class cls = obj.getClass();
        List<Method> list = new ArrayList<Method>();
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String n = methods[i].getName();

            if (!n.equals(NO_NAMES) && !n.equals("getId")
                    && n.indexOf(prefix) == 0) {
                list.add(methods[i]);
            }

        }

        return list;
    }

    /**
     * Upper-cases only the first character; an empty word makes substring throw.
     */
    public static String toUpFirst(String word) {
        return word.substring(0, 1).toUpperCase(Locale.US)
                + word.substring(1);
    }

    /**
     * True only for boxed primitives and String; null and any other type give false.
     */
    public static boolean isBaseClass(Object value) {
        if (value instanceof Integer || value instanceof String
                || value instanceof Double || value instanceof Long
                || value instanceof Boolean || value instanceof Float
                || value instanceof Short || value instanceof Byte
                || value instanceof Character)
            return true;

        return false;
    }

    public static boolean exists(File in) {
        if (in.exists())
            return true;
        else {
            System.out.println("this dir is not found");
            return false;
        }
    }

    /**
     * Lower-cases before hashing, so paths that differ only in letter case share one id.
     */
    public static int getBucketId(String pathLowerCase) {
        return pathLowerCase.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Deletes the effect image and, when deleteOrg is set, the original photo beside it; a null or
     * missing path is skipped.
     */
    public static void deleteDICM(PhotoProcesserItem project, boolean deleteOrg) {

        String pathdes = project.getDestPath();
        if (pathdes != null) {
            File effectimage = new File(pathdes);
            if (effectimage.exists()) {
                effectimage.delete();
            }
        }
        if (deleteOrg) {
            String pathdesOrg = SandBox.getOrgPhotoPath(project);
            if (pathdesOrg != null) {
                File effectimage = new File(pathdesOrg);
                if (effectimage.exists()) {
                    effectimage.delete();
                }
            }
        }
    }

    /**
     * Removes the database row first, so result turns true as soon as that call returns, even if a
     * later file step throws. The sandbox folder's direct files are deleted before the folder
     * itself, because File.delete only removes empty directories.
     */
    public static boolean deletePhotoProject(PhotoProcesserItem project, Context context, boolean deleteOrg) {
        boolean result = false;
        // 1.删除沙箱

        try {
            SandBoxSql.getInstance().delete(project.getDateTaken());
            result = true;
            StringBuilder pathsb = new StringBuilder(SandBox.SAND_B0X_ROOT);
            pathsb.append(project.getDateTaken());
            File f = new File(pathsb.toString());
            if (f.exists()) {
                File[] files = f.listFiles();
                for (File file : files) {
                    file.delete();
                }
                f.delete();
            }
            // 2删除DICM文件夹图片
            deleteDICM(project, deleteOrg);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * duration is in seconds and is split into hours, minutes and seconds. For example, 3725 gives
     * 1, 2 and 5 with the hour pattern, while 125 gives 0 hours and uses the minute-second pattern
     * with 2 and 5.
     */
    public static String formatDuration(Context context, int duration) {
        int h = duration / 3600;
        int m = (duration - h * 3600) / 60;
        int s = duration - (h * 3600 + m * 60);
        String durationString;
        if (h == 0) {
            durationString = String.format(context.getString(R.string.details_ms), m, s);
        } else {
            durationString = String.format(context.getString(R.string.details_hms), h, m, s);
        }
        return durationString;
    }

    /**
     * Unlike deletePhotoProject, files go first and the database row last, and any exception
     * reaches the caller, so a failed file step leaves the row in place.
     */
    public static void deleteProject(Context context, PhotoProcesserItem item, boolean deleteOrg) throws Exception {
        StringBuilder pathsb = new StringBuilder(SandBox.SAND_B0X_ROOT);
        pathsb.append(item.getDateTaken());
        FileTool.delete(pathsb.toString());
        // 2删除DICM文件夹图片
        deleteDICM(item, deleteOrg);
        SandBoxSql.getInstance().delete(item.getDateTaken());
    }
}
