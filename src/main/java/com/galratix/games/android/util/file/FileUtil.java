/*
 * Static file helpers with no shared state. They cover a free-space check through StatFs, granting
 * mode 0755 through a platform method found by reflection, recursive deletion, and directory
 * listing filtered to files, directories or both. removeFile checks the path and then hands off to
 * the private recursive remove. The listFiles overloads pass each entry through addFile, which
 * applies the type filter before adding it to a sorted set.
 */
package com.galratix.games.android.util.file;

import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galratix.games.log.Log;
import com.galratix.games.util.StringUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.TreeSet;

/**
 * ファイル関連ユーティリティクラス
 */
public class FileUtil {
    /**
     * ファイルまたはフォルダを検索します。（このフラグの場合は全てのファイルを取得します）
     */
    public static final int TYPE_FILE_OR_DIR = 0x01;
    /**
     * ファイルのみを検索します。
     */
    public static final int TYPE_FILE = 0x02;
    /**
     * フォルダのみを検索します。
     */
    public static final int TYPE_DIR = 0x03;

    /**
     * コンストラクタ
     */
    private FileUtil() {
    }

    /**
     * 指定ディレクトリの空き容量及びファイルサイズを比較する。
     * パスが空の場合はtrueを返す。
     *
     * @param path     ファイルパス
     * @param fileSize ファイルサイズ（バイト単位）
     * @return true:ファイルサイズが空き容量を超える、false:空き容量内に収まる
     */
    public static boolean exceedsFreeSpace(@Nullable String path, long fileSize) {
        // A null or empty path is reported as not fitting.
        if (StringUtil.isEmpty(path)) {
            return true;
        }

        StatFs statFs = new StatFs(path);
        final long freeSpaceKb;

        // >= SDK18
        freeSpaceKb = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong() / 1024;


        // Both sides are compared in whole KiB, rounded down. For example, 4096-byte blocks with
        // 100 available give 409600 / 1024 = 400 KiB; a 409700-byte file is also 400 KiB, which is
        // not greater, so the result is false.
        return fileSize / 1024 > freeSpaceKb;
    }

    /**
     * 実行権限を付与します(chmod 755 xxx 相当の権限)
     *
     * @param file 権限を付与したいファイルオブジェクト
     * @return boolean true:成功 falseでエラー
     */
    public static boolean setPermissionToExecute(File file) {
        boolean res = false;
        try {
            // The method is looked up by class and method name at run time. If the class, the
            // method or an invocation fails, the error is caught below and the result stays false.
            Class<?> fileUtilsClz = Class.forName("android.os.FileUtils");
            Method setPermissionsMethod = fileUtilsClz.getMethod("setPermissions",
                    new Class[]{String.class, int.class, int.class, int.class});

            int rvDir = 0;

            int rvFile = 0;
            // Permissions are applied only to an existing file. The directory path is the file
            // path with the file name removed. Mode 0755 and -1 for both trailing arguments are
            // passed to each call.
            if (file != null && file.exists() && file.getPath() != null) {
                // ディレクトリに対して権限を付与(755)。結果はログに反映しない
                ((Integer) setPermissionsMethod.invoke(null,
                        file.getPath().replace(file.getName(), ""),
                        0755, -1, -1)).intValue();

                // ファイルに対して権限を付与(755)
                rvFile = (Integer) setPermissionsMethod.invoke(null, file.getPath(),
                        0755, -1, -1);

            }
            Log.debug().println("FileUtils.setPermissions rv=" + rvFile + " rvDir=" + rvDir);
            // This becomes true once the lookup finishes without throwing. A null or missing file
            // therefore also returns true, and the returned codes never affect the result.
            res = true;

        } catch (Throwable e) {
            // Catching Throwable also covers reflection failures and a failed cast of the invoke
            // result.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 指定されたパスのファイル・ディレクトリをサブ要素含め全て削除します。
     * パスがファイルの場合のみそのファイルを削除します。
     *
     * @param path 削除するディレクトリもしくはファイルのパス
     * @return 削除成功またはパスが存在しない場合true、パスが空または失敗時はfalse
     */
    public static boolean removeFile(@Nullable String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            // A path that does not exist counts as success; otherwise the result is that of the
            // recursive remove.
            return !file.exists() || remove(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * fileでもdirでも再帰的に削除
     *
     * @param file 削除対象
     */
    private static boolean remove(@Nullable File file) {
        // A missing file reports false here, although removeFile has already treated absence as
        // success before calling.
        if (file == null || !file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return file.delete();
        }


        // Children are removed first because a directory can only be deleted once it is empty.
        // Their individual results are ignored, so any failure shows up only through the final
        // delete.
        File[] list = file.listFiles();
        for (File f : list) {
            remove(f);
        }
        return file.delete();
    }

    /**
     * 対象パスのリストを返します。（file or dir、再帰検索なし）
     *
     * @param target 検索対象のパス文字列
     * @param type   検索対象( TYPE_FILE_OR_DIR or TYPE_FILE or TYPE_DIR)
     * @return 検索結果のファイルリスト(配列)
     */
    public static File[] listFiles(String target, int type) {
        return listFiles(target, type, false);
    }

    /**
     * 対象パスのリストを返します。（file or dir）
     *
     * @param target 検索対象のパス文字列
     * @param type   検索対象( TYPE_FILE_OR_DIR or TYPE_FILE or TYPE_DIR)
     * @param recurse 再帰呼び出しで検索する場合はtrue それ以外はfalse
     * @return 検索結果のフィルリスト(配列)
     */
    public static File[] listFiles(@NonNull String target, int type, Boolean recurse) {

        // The TreeSet orders results by File's natural path ordering and drops duplicates picked
        // up across recursive calls.
        TreeSet<File> foundFiles = new TreeSet<>();
        if (target == null) {
            throw new IllegalArgumentException("is not directory");
        }

        // The type is validated before the file system is touched, so a bad type fails even for an
        // invalid target.
        switch (type) {
            case TYPE_DIR:
            case TYPE_FILE:
            case TYPE_FILE_OR_DIR:
                // nothing otherwise
                break;

            default:
                throw new IllegalArgumentException("paramator error(type)");
        }

        File root = new File(target);
        // A path that is missing or is a plain file throws rather than returning an empty array.
        if (root.isDirectory() == false) {
            throw new IllegalArgumentException(root.getAbsolutePath() + " is not directory");
        }

        File[] files = root.listFiles();
        for (File file : files) {
            addFile(type, file, foundFiles);
            // Each directory is first offered to the filter and then descended into, and the
            // nested results are merged. For example, with TYPE_FILE and recursion on, a
            // subdirectory a holding b.txt adds b.txt but not a.
            if (recurse && file.isDirectory()) {
                Collections.addAll(foundFiles, listFiles(file.getAbsolutePath(), type, recurse));
            }
        }

        return foundFiles.toArray(new File[foundFiles.size()]);
    }

    /**
     * Adds the file only if it matches the requested type; TYPE_FILE_OR_DIR accepts everything.
     */
    private static void addFile(int type, File file, TreeSet<File> foundFiles) {
        switch (type) {
            case TYPE_FILE_OR_DIR:
                foundFiles.add(file);
                break;
            case TYPE_DIR:
                if (file.isDirectory()) {
                    foundFiles.add(file);
                }
                break;
            case TYPE_FILE:
                if (file.isFile()) {
                    foundFiles.add(file);
                }
                break;
            // This branch is unreachable from listFiles, because the type is validated there
            // first.
            default:
        }
    }
}
