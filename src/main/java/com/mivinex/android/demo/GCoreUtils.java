/*
 * Provides static helpers for switching the display unit, measuring distance between coordinates,
 * doing arithmetic on coordinates packed as degree-minute values, and running blocking downloads
 * into app-private directories. Each public Download method resets the shared downloadFinished
 * flag, runs one of three AsyncTask subclasses on the serial executor, and waits up to 15 seconds
 * for the result. The task builds its URL from the download server, a remote directory and a file
 * name, writes into a directory obtained from getDir, and returns the local file name only on
 * success. Coordinate arithmetic converts each operand with Reverse, computes in decimal degrees,
 * and packs the result back with Convert. Unit conversions read the static meterYard and unitYard
 * fields, so their results change after SetUnit toggles the display unit.
 */
package com.mivinex.android.demo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GCoreUtils {

    // The download server; the system property "download.server" points the app at another one.
    static String downloadServer() {
        return System.getProperty("download.server", "http://www.download-server.example/Download/");
    }

    /**
     * Takes four strings: remote directory, remote file name, backslash-separated local directory
     * and local file name. It decodes the body as EUC-KR and writes the text back out.
     */
    static class DownloadTextFromURL extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... param) {
            URL url = null;
            URLConnection   urlConnection;
            InputStream     inputStream;
            String          saved = null;

            // The regex matches one literal backslash. For "maps\kr", getDir is called for "maps"
            // and then for "maps\kr", and newFile keeps the last one, which is a single directory
            // named after the full joined string.
            String[] paths = param[2].split("\\\\");
            String strPaths = paths[0];

            File newFile = GCoreMain.appContext.getDir(strPaths, Context.MODE_PRIVATE);
            for (int i=1; i<paths.length; i++) {
                strPaths += "\\" + paths[i];
                newFile = GCoreMain.appContext.getDir(strPaths, Context.MODE_PRIVATE);
            }

            try {

                // The trailing slash makes param[1] resolve inside the param[0] directory instead
                // of replacing its last path segment.
                URL baseurl = new URL(downloadServer() + param[0] + "/");
                url = new URL(baseurl, param[1]);

            } catch (MalformedURLException err) {
                err.printStackTrace();
            }

            try {
                urlConnection = url.openConnection();
                urlConnection.connect();

                int bytesRead   = 0;
                int lengthOfFile = urlConnection.getContentLength();
                // A length of -1 (none sent, e.g. chunked) reads to the end of the stream.
                if (lengthOfFile != 0) {
                    // The extra 256 bytes leave room past the declared length; a length of -1
                    // starts the buffer at 256 bytes.
                    ByteBuffer bf = ByteBuffer.allocate(Math.max(lengthOfFile, 0)+256);
                    inputStream = urlConnection.getInputStream();

                    byte[] buffer = new byte[1024];
                    int size  = 0;
                    // Reading stops when read returns 0 or -1, or once the declared length has
                    // been reached.
                    do {
                        size = inputStream.read(buffer);
                        if (size <= 0) break;
                        // Growth copies the bytes read so far into a larger buffer. For example,
                        // with capacity 256 and a 1024-byte chunk, the new capacity is 256*2+1024
                        // = 1536.
                        if (bf.remaining() < size) bf = ByteBuffer.allocate(bf.capacity()*2+size).put(bf.array(), 0, bytesRead);
                        bf.put(buffer, 0, size);
                        bytesRead += size;
                    } while (lengthOfFile < 0 || bytesRead < lengthOfFile);

                    inputStream.close();
                    String charset = "euc-kr";

                    String str = null;
                    try {
                        // Only the first bytesRead bytes are decoded, because the backing array is
                        // usually larger than the data.
                        str = new String(bf.array(), 0, bytesRead, charset);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    File newFileobj = new File(newFile, param[3]);
                    FileOutputStream fos = new FileOutputStream(newFileobj);
                    // getBytes() with no argument re-encodes in the platform default charset, so
                    // the saved bytes can differ from the downloaded EUC-KR bytes.
                    fos.write(str.getBytes());
                    fos.close();
                    // saved is set only after the write finishes. A zero content length or any
                    // IOException leaves it null, which the Download methods turn into false.
                    saved = param[3];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadFinished = true;
            return saved;
        }

        @Override
        protected void onPostExecute(String message) {
            downloadFinished = true;
        }
    }

    /**
     * Same flow as the text task, but the downloaded bytes are written unchanged.
     */
    static class DownloadBinaryFromURL extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... param) {
            URL url = null;
            URLConnection   urlConnection;
            InputStream     inputStream;
            String          saved = null;

            String[] paths = param[2].split("\\\\");
            String strPaths = paths[0];

            File newFile = GCoreMain.appContext.getDir(strPaths, Context.MODE_PRIVATE);
            for (int i=1; i<paths.length; i++) {
                strPaths += "\\" + paths[i];
                newFile = GCoreMain.appContext.getDir(strPaths, Context.MODE_PRIVATE);
            }

            try {
                URL baseurl = new URL(downloadServer() + param[0] + "/");
                url = new URL(baseurl, param[1]);

            } catch (MalformedURLException err) {
                err.printStackTrace();
            }

            try {
                urlConnection = url.openConnection();
                urlConnection.connect();

                int totalSize   = 0;
                int lengthOfFile = urlConnection.getContentLength();
                // A length of -1 (none sent, e.g. chunked) reads to the end of the stream.
                if (lengthOfFile != 0) {
                    ByteBuffer bf = ByteBuffer.allocate(Math.max(lengthOfFile, 0)+256);
                    inputStream = urlConnection.getInputStream();

                    byte[] buffer = new byte[1024];
                    int size  = 0;
                    do {
                        size = inputStream.read(buffer);
                        if (size <= 0) break;
                        if (bf.remaining() < size) bf = ByteBuffer.allocate(bf.capacity()*2+size).put(bf.array(), 0, totalSize);
                        bf.put(buffer, 0, size);
                        totalSize += size;
                    } while (lengthOfFile < 0 || totalSize < lengthOfFile);

                    inputStream.close();
                    File newFileobj = new File(newFile, param[3]);
                    FileOutputStream fos = new FileOutputStream(newFileobj);
                    // Only totalSize bytes are written, not the buffer's spare capacity.
                    fos.write(bf.array(), 0, totalSize);
                    fos.close();
                    saved = param[3];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadFinished = true;
            return saved;
        }

        @Override
        protected void onPostExecute(String message) {
            downloadFinished = true;
        }
    }

    /**
     * Streams the body straight to the file in 2048-byte chunks, with no content-length check and
     * no in-memory buffer.
     */
    static  class DownloadPhpStreamFromURL extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... param) {

            URL url = null;
            InputStream     inputStream;
            String          saved = null;
            File newFile;
            byte[] bytes = new byte[2048];

            String[] paths = param[2].split("\\\\");
            String strPaths = paths[0];

            newFile = GCoreMain.appContext.getDir(strPaths, Context.MODE_PRIVATE);
            for (int i=1; i<paths.length; i++) {
                strPaths += "\\" + paths[i];
                newFile = GCoreMain.appContext.getDir(strPaths, Context.MODE_PRIVATE);
            }

            // The output file is created before the URL is built, so it exists as soon as the
            // FileOutputStream opens.
            File newFileobj = new File(newFile, param[3]);
            try {
                FileOutputStream fos = new FileOutputStream(newFileobj);
                URL baseurl = new URL(downloadServer() + param[0] + "/");
                url = new URL(baseurl, param[1]);

                try {
                    inputStream = url.openStream();

                    int size;
                    while((size = inputStream.read(bytes)) > 0)
                        fos.write(bytes, 0, size);
                    inputStream.close();
                    fos.close();
                    saved = param[3];

                } catch (IOException e) {
                    e.printStackTrace();
                    // A stream that broke off leaves no truncated file behind.
                    fos.close();
                    newFileobj.delete();
                }

            } catch (IOException err) {
                err.printStackTrace();
            }

            downloadFinished = true;
            return saved;
        }

        @Override
        protected void onPostExecute(String message) {
            downloadFinished = true;
        }
    }

    /**
     * meterYard is the unit that incoming values use and unitYard is the display unit. A value of
     * 1 means yards, as GetLength shows by scaling only when GetUnit() is 1.
     */
    public static int     meterYard;
    public static int     unitYard;

    public final static double MATH_PI = 3.1415926535;    // constant value of PI
    public final static double METER_TO_YARD = 1.0936;    // constant value of meter vs yard

    private static boolean downloadFinished  = false;

    // 표시 단위 변경
    public static void SetUnit() {
        // Any value other than 1 becomes 1, so the field settles into 0 or 1 after the first call.
        if (unitYard == 1) unitYard = 0;
        else                unitYard = 1;
    }

    // 현재 표시 단위 얻기
    public static int GetUnit() {
        return unitYard;
    }

    // 사용자 단위에 따른 미터 단위를 현재 미터 단위로
    public static int ToCurrUnit(int meter) {
        // Converts only when the two units differ, and the compound assignment truncates to int.
        // With meterYard 1 and display unit 0, 100 becomes 100/1.0936 = 91.44, then 91.
        if (meterYard != GetUnit()) {
            if (meterYard == 1) meter /= METER_TO_YARD;
            else                meter *= METER_TO_YARD;
        }
        return meter;
    }

    // 사용자 단위를 미터 단위로
    static int ToUserUnit(int meter) {
        // This is the reverse direction of ToCurrUnit. With meterYard 1 and display unit 0, 91
        // becomes 91*1.0936 = 99.5, then 99, so a round trip can lose a unit.
        if (meterYard != GetUnit()) {
            if (meterYard == 1) meter *= METER_TO_YARD;
            else                meter /= METER_TO_YARD;
        }
        return meter;
    }

    public static double GetLength(double lon1, double lat1, double lon2, double lat2) {
        float[] results = {0};

        // distanceBetween takes latitude before longitude, so the longitude-first arguments are
        // swapped here. results[0] receives the distance in meters.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        if (GetUnit() == 1) return results[0]*METER_TO_YARD;
        else                return results[0];
    }

    public static double GetLength2(GCoreMain.TypeData_ pt1, GCoreMain.TypeData_ pt2) {
        // x is passed as longitude and y as latitude.
        return GetLength(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    public static double Addition(double lon1, double lon2) {
        // Reverse(12730.0) is 127.5 and Reverse(3000.0) is 30.0, so their sum, 157.5, is packed
        // back by Convert to about 15730.
        return Convert(Reverse(lon1) + Reverse(lon2));
    }

    public static double Subtraction(double lon1, double lon2) {
        return Convert(Reverse(lon1) - Reverse(lon2));
    }

    static double Multiply(double lon, double value) {
        return Convert(Reverse(lon) * value);
    }

    static double Division(double lon, double value) {
        return Convert(Reverse(lon) / value);
    }

    public static double GetCenter(double lon1, double lon2) {
        // Averages in decimal degrees. For example, 12700 and 12800 give 127.5, which is returned
        // as about 12730.
        return Convert((Reverse(lon1) + Reverse(lon2)) / 2);
    }

    // x, y 좌표로 TypeData_ 생성
    public static GCoreMain.TypeData_ SetData(double x, double y) {
        GCoreMain.TypeData_ pt = new GCoreMain.TypeData_();
        pt.x = x;
        pt.y = y;
        return pt;
    }

    // 정수 x, y 좌표로 Point 생성
    public static Point SetPoint(int x, int y) {
        Point pt = new Point();
        pt.x = x;
        pt.y = y;
        return pt;
    }

    public static PointF SetPointF(float x, float y) {
        PointF pt = new PointF();
        pt.x = x;
        pt.y = y;
        return pt;
    }

    // URL 로부터 Text 파일을 다운로드 해 오는 함수
    public static boolean DownloadTextFile(String ftpDir, String ftpFile, String localDir, String localFile) throws InterruptedException, TimeoutException, ExecutionException {

        downloadFinished = false;
        // get blocks the calling thread and throws TimeoutException after 15 seconds. On the
        // serial executor, this task also waits behind any earlier AsyncTask in that queue.
        return new GCoreUtils.DownloadTextFromURL().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
        ftpDir, ftpFile, localDir, localFile).get(15, TimeUnit.SECONDS) != null;
    }

    // URL 로부터 Binary 파일을 다운로드 해 오는 함수
    public static boolean DownloadBinaryFile(String ftpDir, String ftpFile, String localDir, String localFile) throws NullPointerException, InterruptedException, TimeoutException, ExecutionException {

        downloadFinished = false;
        return new GCoreUtils.DownloadBinaryFromURL().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                ftpDir, ftpFile, localDir, localFile).get(15, TimeUnit.SECONDS) != null;
    }

    // URL 로부터 php 파일을 다운로드 해 오는 함수
    public static boolean DownloadPhpStream(String ftpDir, String ftpFile, String localDir, String localFile) throws InterruptedException, ExecutionException, TimeoutException {

        downloadFinished = false;
        return new DownloadPhpStreamFromURL().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                ftpDir, ftpFile, localDir, localFile).get(15, TimeUnit.SECONDS) != null;
    }

    // 실제 좌표를 경위도 좌표로
    public static double Convert(double lon) {
        // Packs decimal degrees as degree*100 + whole minutes + seconds/100. For 127.5: degree is
        // 127, minutes is 30, seconds is 0, giving 12730.
        double degree = (int) lon;
        double minutes = (lon - degree) * 60;
        double seconds = (minutes - (int) minutes) * 0.6;
        minutes = 100.0 * (int) degree + (int) minutes + seconds;
        // Moving the value 1e-8 away from zero makes a result just under a whole number, such as
        // 12729.99999999996, truncate to 12730 in Reverse's int casts.
        if (minutes > 0)
            lon = minutes + 0.00000001;
        else
            lon = minutes - 0.00000001;

        return lon;
    }

    // 경위도 좌표를 실제 좌표로
    public static double Reverse(double lon) {
        // For 12730.0: deg is 12730, min is 127.30, sec is 127, and ratio is (0.30*100 + 0)/60 =
        // 0.5, so the result is 127.5. The fraction of lon is read as seconds/100.
        double deg = (int) lon;
        double min = (deg/100.0);
        double sec = (int) min;
        double ratio = ((min-sec) * 100 + (lon-deg)/0.6)/60.0;

        return sec + ratio;
    }

    // Minutes to Second
    static double ToSecond(double lon) {
        // Scales the fractional part by 0.6. For example, 1.5 becomes 1 + 0.3 = 1.3.
        double deg = (int) lon;
        double min = (lon-deg)*0.6;

        return deg+min;
    }

}
