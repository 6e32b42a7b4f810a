/*
 * Serves as one adapter for many callback interfaces: each instance holds a target object and an
 * integer kind, and each interface method casts target to the type it expects, with kind choosing
 * a branch where one method serves several roles. onMethodCall answers channel calls against the
 * main activity: time zone, biometrics, privacy flag, sharing, update download and alert tones.
 * analyzeImage converts camera frames and hands them to a barcode scanner, wiring success, failure
 * and completion handlers that share one close state for the frame. sendRequest posts a
 * gzip-compressed JSON batch and maps each outcome into a BackendResponse. attachCompleter ties
 * futures to a job's completion, to camera deinitialisation or to runtime shutdown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.Image;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.common.InputImage;

import io.flutter.view.TextureRegistry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.lorsarix.android.MainActivity;

public final class PluginHandler implements

                             FutureResolver,

                             SuccessCallback,

                             ProxyListener,
                             CompleteListener,
                             FailureListener,
                             TaskContinuation,
                             CallHandler,
                             MessageReply,
                             AsyncTransform,


                             ZoomSuggestionOptions.ZoomCallback,

                             VoidTransform,
                             SurfaceRequestHandler
{
    /**
     * The object every callback method casts and acts on; its real type depends on which method is
     * called and, for several methods, on kind.
     */
    public final Object target;
    /**
     * Chooses a branch in dispatch, analyzeImage, onComplete, onFailure and attachCompleter;
     * values that no case matches fall to that method's default branch.
     */
    public final int kind;

    /**
     * Fixes kind to 24 and uses the surface producer as target, which is the object provideSurface
     * casts back.
     */
    public PluginHandler(ScannerSession analyzer, TextureRegistry.SurfaceProducer textureEntry)
    {
        this.kind = 24;
        this.target = textureEntry;
    }

    /**
     * The caller must pass a target whose type matches what the methods used with this kind cast
     * it to; a mismatch surfaces as ClassCastException only when that method runs.
     */
    public PluginHandler(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result)
    {
        // The cast happens before the switch, so even an unknown method name fails here if target
        // is not the main activity.
        MainActivity activity = (MainActivity) target;

        switch (call.method)
        {
            case "timezone":
                result.success(TimeZone.getDefault().getID());
                break;
            case "biometricSupport": {
                // The biometric service is only queried on Android 11 (R) and above; older
                // versions answer false at once.
                boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
                if (supported) {
                    BiometricManager manager = activity.getSystemService(BiometricManager.class);
                    // Both a manager instance and a BIOMETRIC_SUCCESS status are needed; any other
                    // status, such as no enrolled biometrics, yields false.
                    supported = manager != null
                            && BiometricManager.BIOMETRIC_SUCCESS == BiometricCompat.canAuthenticate(manager);
                }
                result.success(supported);
                break;
            }
            case "setAppPrivacy": {
                // Enabled only when the argument equals true; a missing argument, false, or any
                // other value is treated as disabled.
                boolean enabled = Equality.areEqual(call.argument("enabled"), true);
                // commit is used instead of apply because its synchronous result decides whether
                // the window flag changes and whether an error is returned.
                boolean saved = activity.getPreferences(MainActivity.PREFERENCES_MODE)
                        .edit()
                        .putBoolean(
                                "biometric-privacy", enabled
                        )
                        .commit();
                // The window flag changes only after the preference is saved, so the screen state
                // and the stored setting stay in step.
                if (saved) {
                    if (enabled) {
                        // FLAG_SECURE blocks screenshots and keeps the window content off
                        // non-secure displays, including the recent-apps preview.
                        activity.getWindow()
                                .addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        activity.getWindow()
                                .clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    result.success(null);
                } else {
                    result.error("privacy", "Could not save device privacy settings.", null);
                }
                break;
            }
            case "shareDatePlan": {
                // A missing text argument becomes an empty string, which the blank check below
                // rejects.
                String text = "";
                String value = (String) call.argument("text");
                if (value != null) {
                    text = value;
                }
                // Rejects blank text and anything over 2500 characters: a 2500-character summary
                // passes, a 2501-character one does not.
                if (Strings.isBlank(text) || text.length() > 2500) {
                    result.error("share", "Invalid date summary.", null);
                    break;
                }
                try {
                    android.content.Intent shareIntent =
                            new android.content.Intent(android.content.Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(android.content.Intent.EXTRA_TEXT, text);
                    // A chooser lets the user pick the receiving app; if no activity can take the
                    // intent, startActivity throws a runtime exception, answered below with a copy
                    // hint.
                    activity.startActivity(
                            android.content.Intent.createChooser(shareIntent, "Share date plan"));
                    result.success(null);
                } catch (RuntimeException error) {
                    result.error("share", "Sharing is unavailable. Copy the summary instead.", null);
                }
                break;
            }
            case "downloadUpdate": {
                // A missing url becomes an empty string, whose parsed scheme fails the https check
                // below.
                String url = (String) call.argument("url");
                if (url == null) {
                    url = "";
                }
                // Only packages from the expected HTTPS host and download path are accepted
                Uri uri = Uri.parse(url);
                // Besides scheme and host, an explicit port (getPort is -1 only when none is
                // given) or embedded user info disqualifies the URL.
                boolean allowed = Equality.areEqual(uri.getScheme(), "https")
                        && Equality.areEqual(uri.getHost(), "sampleapp.example")
                        && uri.getPort() == -1
                        && uri.getUserInfo() == null;
                if (allowed) {
                    // The whole path must match: /downloads/sampleapp-2.10.1.apk passes, while
                    // /downloads/sampleapp-2.apk.bak or a path with extra segments fails.
                    Pattern pattern = Pattern.compile("/downloads/sampleapp-[0-9.]+\\.apk");
                    String path = uri.getPath();
                    // A URI without a path is matched as an empty string, which fails.
                    allowed = pattern.matcher(path != null ? path : "").matches();
                }
                if (!allowed) {
                    result.error("download", "Could not download the update.", null);
                    break;
                }
                android.content.SharedPreferences prefs = activity.getPreferences(MainActivity.PREFERENCES_MODE);
                // Any stored ID other than -1 means a download is already tracked, so a second
                // request is refused instead of enqueuing a duplicate.
                if (prefs.getLong("update-download", -1) != -1) {
                    result.error("download", "Could not download the update.", null);
                    break;
                }
                try {
                    android.app.DownloadManager manager = (android.app.DownloadManager)
                            activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The APK goes to the app's external Downloads directory under a name built
                    // from the current time in milliseconds, so successive downloads get distinct
                    // files.
                    android.app.DownloadManager.Request request =
                            new android.app.DownloadManager.Request(Uri.parse(url))
                            .setTitle("Sampleapp app update")
                            .setMimeType("application/vnd.android.package-archive")
                            .setNotificationVisibility(
                                    android.app.DownloadManager.Request
                                            .VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                            )
                            .setDestinationInExternalFilesDir(
                                    activity, Environment.DIRECTORY_DOWNLOADS,
                                    "update-" + System.currentTimeMillis() + ".apk"
                            );
                    // enqueue returns the system ID of this download; it is stored under
                    // update-download so later calls can detect, watch or cancel it.
                    long id = manager.enqueue(request);
                    // Removing update-ready-id stops an earlier finished download from being
                    // offered once a new one starts.
                    prefs.edit()
                            .putLong("update-download", id)
                            .putString("update-download-url", url)
                            .putString("update-download-state", "downloading")
                            .remove("update-ready-id")
                            .apply();
                    android.widget.Toast.makeText(
                            activity,
                            "Downloading update. Installation will be offered when ready.",
                            android.widget.Toast.LENGTH_LONG
                    ).show();
                    activity.startDownloadWatch(true);
                    result.success(true);
                } catch (RuntimeException error) {
                    // A null download service or any other runtime failure while enqueuing ends
                    // here; since the ID is stored only after enqueue succeeds, nothing is
                    // recorded on failure.
                    result.error("download", "Could not download the update.", null);
                }
                break;
            }
            case "updateDownloadStatus":
                try {
                    // The status object comes straight from the activity; any runtime failure
                    // while reading it becomes a download_status error.
                    result.success(activity.getUpdateStatus());
                } catch (RuntimeException error) {
                    result.error("download_status", "Could not read download progress.", null);
                }
                break;
            case "installDownloadedUpdate": {
                android.content.SharedPreferences prefs = activity.getPreferences(MainActivity.PREFERENCES_MODE);
                // update-ready-id holds the ID of a finished download; -1 means none is ready, so
                // the user is asked to download again.
                long id = prefs.getLong("update-ready-id", -1);
                if (id == -1) {
                    result.error("install",
                            "Downloaded update is unavailable. Please retry the download.", null);
                    break;
                }
                // Points update-download at the ready ID before the activity's download watch is
                // started again.
                prefs.edit().putLong("update-download", id).apply();
                activity.startDownloadWatch(true);
                result.success(true);
                break;
            }
            case "cancelUpdateDownload": {
                android.content.SharedPreferences prefs = activity.getPreferences(MainActivity.PREFERENCES_MODE);
                android.app.DownloadManager manager = (android.app.DownloadManager)
                        activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // Both the in-progress and the ready IDs are removed from the download manager
                // when present, so a cancel clears either stage.
                for (String key : ArrayUtils.listOf(new String[]{
                        "update-download",
                        "update-ready-id"
                })) {
                    long id = prefs.getLong(key, -1);
                    if (id != -1) {
                        manager.remove(id);
                    }
                }
                // Keys are cleared and the state set to cancelled even when no download was
                // stored, so cancelling with nothing pending still answers true.
                prefs.edit()
                        .remove("update-download")
                        .remove("update-ready-id")
                        .putString("update-download-state", "cancelled")
                        .apply();
                result.success(true);
                break;
            }
            case "alertSound": {
                AudioManager audio = (AudioManager)
                        activity.getSystemService(Context.AUDIO_SERVICE);
                // The tone plays only in normal ringer mode; silent and vibrate modes skip it but
                // still answer success.
                if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    try {
                        // Uses the notification stream at volume 65 of 100; a runtime failure
                        // creating or starting the tone is swallowed so the call still succeeds.
                        ToneGenerator generator = new ToneGenerator(
                                AudioManager.STREAM_NOTIFICATION, 65);
                        generator.startTone(
                                ToneGenerator.TONE_PROP_BEEP, 160);
                        // The generator is handed to a task run 300 ms later, after the 160 ms
                        // beep has ended.
                        activity.handler.postDelayed(
                                new DelayedTask(25, generator), 300);
                    } catch (RuntimeException ignored) {
                    }
                }
                result.success(null);
                break;
            }
            default:
                // Unknown method names answer not implemented instead of an error.
                result.notImplemented();
        }
    }

    @Override
    public void onKeyEventHandled(Object message)
    {
        // Here target is another handler whose own target is the pending key event response, two
        // levels of indirection.
        PluginHandler owner = (PluginHandler) target;
        boolean handled = false;
        // A null message or unreadable JSON leaves handled false; the response is completed either
        // way, so the event never stays pending.
        if (message != null) {
            try {
                handled = ((org.json.JSONObject) message).getBoolean("handled");
            } catch (org.json.JSONException e) {
                Log.e(
                        "KeyEventChannel",
                        "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponse) owner.target).complete(handled);
    }

    @Override
    public void dispatch(Object message)
    {
        // Kinds 4 and 5 both go to a value forwarder, 6 and 7 deliver a credential result or
        // error, 11 treats the message as a Location, 13 and 25 hand it to a listener or scan
        // success handler, and any other kind goes to a result forwarder.
        switch (kind)
        {
            case 4: {
                ValueForwarder callback = (ValueForwarder) target;
                callback.deliver(message);
                break;
            }
            case 5: {
                ValueForwarder callback = (ValueForwarder) target;
                callback.deliver(message);
                break;
            }
            case 6:
                CredentialProviderPlayServicesImpl.deliverResult((CredentialCallback) target, message);
                break;
            case 7:
                CredentialProviderPlayServicesImpl.deliverError((CredentialErrorCallback) target, message);
                break;
            // The incoming message is not used; the settings request is resumed with the pending
            // request it already holds.
            case 10: {
                ((SettingsRequest) target).resume(((SettingsRequest) target).pendingRequest);
                break;
            }
            case 11:
                ((LocationClient) target).onLocation((Location) message);
                break;
            case 13:
                ((ListenerAdapter) target).handle(message);
                break;
            case 25:
                ((ScanSuccessHandler) target).onScanned(message);
                break;
            default:
                ((ResultForwarder) target).forward(message);
        }
    }

    @Override
    public FutureResult apply(Object input)
    {
        // The adapter's return value is cast to a future, so it must return a FutureResult or
        // null.
        return (FutureResult) ((CallbackAdapter) target).invoke(input);
    }

    @Override
    public void provideSurface(CameraSurfaceRequest request) {
        TextureRegistry.SurfaceProducer surfaceProducer = (TextureRegistry.SurfaceProducer) target;
        // A null request or surface throws NullPointerException before anything is attached.
        Objects.requireNonNull(request);
        surfaceProducer.setCallback(new ProducerCallback(18, request));
        Size size = request.resolution;
        // The producer is sized to the requested resolution before getSurface is called, so the
        // surface handed over matches the size the request asked for.
        surfaceProducer.setSize(size.getWidth(), size.getHeight());
        Surface surface = surfaceProducer.getSurface();
        Objects.requireNonNull(surface);
        // A new single-thread executor is created for each request to run the release step, which
        // receives the same surface.
        request.attachSurface(surface, Executors.newSingleThreadExecutor(), new SurfaceRelease(1, surface));
    }

    @Override
    public void countAndDispatch(ImageSource event) {
        CountingReader decoder = (CountingReader) target;
        // The count is raised under countLock so concurrent callers do not lose increments;
        // forwarding happens outside the lock so a slow consumer holds no one else up.
        synchronized (decoder.countLock) {
            decoder.imageCount += 1;
        }

        decoder.forwardImage(event);
    }

    public void analyzeImage(final CameraImage imageProxy) {
        // Kind 16 only relays to the wrapped handler, whose own kind decides the real work; other
        // kinds treat target as the scanner session.
        switch (kind)
        {
            case 16:
                ((PluginHandler)target).analyzeImage(imageProxy);
                break;
            default:
            {
                final FrameInfo imageInfo = imageProxy.info;
                final ScannerSession analyzer = (ScannerSession) target;

                final Image mediaImage = imageProxy.wrapped.getImage();

                // Frames without an underlying media image are closed at once, since there is
                // nothing to scan.
                if (mediaImage == null) {
                    imageProxy.close();
                    return;
                }
                // At NORMAL speed, frames arriving while paused are closed and dropped without
                // being scanned.
                if (analyzer.speed == ScanSpeed.NORMAL && analyzer.paused) {
                    imageProxy.close();
                    return;
                }



                if (analyzer.speed == ScanSpeed.NORMAL) {
                    // it is time to pause processing of images
                    analyzer.paused = true;
                    // A delayed task for the session runs on the main looper after timeoutMillis;
                    // while paused stays true, frames are dropped above, so NORMAL speed scans one
                    // frame per pause.
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new DelayedTask(26, analyzer), analyzer.timeoutMillis);
                }

                // Holds the filtered bitmap, if any, and a close flag, both passed to every
                // closing path so the bitmap is released together with the proxy.
                final ValueRef filteredBitmap = new ValueRef();
                final AtomicBoolean alreadyClosed = new AtomicBoolean(false);
                InputImage image;
                try {
                    // The source bitmap is recycled in `finally` even if filtering throws. The
                    // filtered bitmap is kept in filteredBitmap so the closing helpers receive it with
                    // the proxy.
                    if (analyzer.invertImage) {
                        Bitmap bmp = ImageConversions.toBitmap(imageProxy);
                        try {
                            filteredBitmap.value = BitmapFilter.process(bmp);
                        } finally {
                            bmp.recycle();
                        }


                        // The scanner input is built from the filtered bitmap with the frame's
                        // rotation, because the source bitmap has already been recycled.
                        image = InputImage.fromBitmap(
                                (Bitmap) filteredBitmap.value, imageInfo.getRotationDegrees());
                    } else {
                        // Without inversion, the media image is converted directly, keeping the
                        // frame's rotation.
                        image = (InputImage) analyzer.imageConverter.convert(
                                mediaImage, imageInfo.getRotationDegrees());
                    }
                } catch (Exception ex) {
                    // A conversion failure closes the frame, sends the localized message (or
                    // toString when there is none) to the error callback, and leaves the switch
                    // without scanning.
                    ScannerSession.closeImage(alreadyClosed, filteredBitmap, imageProxy);
                    final String localizedMessage = ex.getLocalizedMessage();
                    final String errorDetails =
                            localizedMessage == null ?
                                    ex.toString() :
                                    localizedMessage;

                    analyzer.callbacks.onError(errorDetails);
                    break;
                }

                Objects.requireNonNull(image);
                // With no scanner, the frame is closed and dropped without reporting an error.
                if (analyzer.scanner == null) {
                    ScannerSession.closeImage(alreadyClosed, filteredBitmap, imageProxy);
                    break;
                }

                TaskImpl task;
                try {
                    // The success, failure and completion handlers below all run on the
                    // main-thread executor and each gets the shared close state for this frame.
                    task = (TaskImpl) analyzer.scanner.process(image);

                    ScanSuccessHandler successHandler = new ScanSuccessHandler(analyzer, imageProxy, image, alreadyClosed, filteredBitmap);
                    // Kind 25 makes dispatch pass the scan results to the success handler.
                    PluginHandler onSuccess = new PluginHandler
                            (25, successHandler);

                    MainThreadExecutor executor = TaskThreads.main;
                    task.addOnSuccess(executor, onSuccess);
                    task.addOnFailure(
                            executor,
                            new ScanFailureHandler(analyzer, alreadyClosed, filteredBitmap, imageProxy,
                                    1));
                    // The completion handler receives the same close state, so the frame can be
                    // released once the task finishes with either outcome.
                    task.addOnComplete(
                            executor,
                            new ScanCompleteHandler(alreadyClosed, filteredBitmap, imageProxy, 4));

                } catch (Exception ex) {
                    // If process or handler registration throws, the frame is closed here and the
                    // error reported as for a conversion failure.
                    ScannerSession.closeImage(alreadyClosed, filteredBitmap, imageProxy);
                    final String localizedMessage = ex.getLocalizedMessage();
                    final String errorDetails =
                            localizedMessage == null ?
                                    ex.toString() :
                                    localizedMessage;

                    analyzer.callbacks.onError(errorDetails);
                }
                break;
            }
        }
    }

    public BackendResponse sendRequest(BackendRequest request) throws IOException {
        // target is the HTTP backend, which supplies the read timeout and the encoder
        // configuration.
        HttpBackend backend = (HttpBackend) target;
        URL url = (URL) request.url;
        String logTag = "TRuntime.CctTransportBackend";
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Making request to: %s", url));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connecting may take up to 30 seconds; the read timeout comes from the backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed automatically; 301, 302 and 307 are returned with their
        // Location so the caller decides what to do.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // The body is sent as gzip-compressed JSON, and a gzip response is accepted and unwrapped
        // below.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.apiKey;
        // The API key header is added only when the request carries one.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // Only opening and encoding the body map to 500/400; response errors propagate
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            EncoderHolder holder = backend.encoderHolder;
            BatchedRequest payload = (BatchedRequest) request.payload;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            JsonEncoderConfig config = (JsonEncoderConfig) holder.config;
            // The JSON context streams the payload through the buffered writer into the gzip
            // stream; close and flush push buffered text out before the resources close, gzip
            // stream first, which writes the gzip trailer.
            JsonEncoderContext context = new JsonEncoderContext(writer, config.objectEncoders,
                    config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
            context.add(payload);
            context.close();
            context.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            // ConnectException and UnknownHostException are caught first because they are
            // IOException subclasses; otherwise they would be reported as 400 below.
            return new BackendResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L);
        } catch (EncodingException | IOException e) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            // Any other I/O or encoding failure while writing the body is reported as 400 with no
            // wait time.
            return new BackendResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L);
        }

        // getResponseCode may throw IOException, which propagates to the caller instead of
        // becoming a status.
        int responseCode = connection.getResponseCode();
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Status Code: %d", responseCode));
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s",
                connection.getHeaderField("Content-Encoding"));
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            // A redirect yields the status and the Location URL; a missing Location header makes
            // new URL(null) throw MalformedURLException.
            return new BackendResponse(responseCode, new URL(location), 0L);
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // Any other non-200 code is returned as is, with no redirect and zero wait.
            return new BackendResponse(responseCode, null, 0L);
        }
        try (InputStream inputStream = connection.getInputStream();
             InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                     ? new GZIPInputStream(inputStream)
                     : inputStream) {
            // The parsed nextRequestMillis becomes the wait value carried in the response.
            long waitMillis = LogResponseParser.parse(
                    new BufferedReader(new InputStreamReader(responseStream))).nextRequestMillis;
            return new BackendResponse(responseCode, null, waitMillis);
        }
    }

    @Override
    public void onComplete(PendingTask task)
    {
        switch (kind)
        {
            case 9:
            {
                ChannelResult result = ((ServiceStatusRequest) target).result;
                // A failed task and a null result both answer with the locationServicesDisabled
                // code and its description.
                if (!task.isSuccessful()) {
                    ErrorCodes err = ErrorCodes.locationServicesDisabled;
                    result.error(err.toString(), err.description(), null);
                    return;
                }

                SettingsResponse locationResponse = (SettingsResponse) task.getResult();

                if (locationResponse == null) {
                    ErrorCodes err = ErrorCodes.locationServicesDisabled;
                    result.error(err.toString(), err.description(), null);
                    return;
                }

                final SettingsStates states = locationResponse.settingsResult.states;
                // The answer is true when location is usable or merely present: usable false with
                // present true still gives true, while missing states give false.
                final boolean locationRequestSatisfied =
                        states != null && states.usable;
                final boolean locationSettingsNeedToBeChanged =
                        states != null && states.present;
                result.success(locationRequestSatisfied || locationSettingsNeedToBeChanged);
                break;
            }
            default:
            {
                // Other kinds treat target as a barcode scanner and close it once the task
                // finishes, whatever its outcome.
                final BarcodeScanner scanner = (BarcodeScanner) target;

                Objects.requireNonNull(task);
                scanner.close();
            }
        }
    }

    @Override
    public void onFailure(Exception e)
    {
        switch (kind)
        {
            case 12:
            {
                // The exception itself is not reported; the client only receives the
                // errorWhileAcquiringPosition code.
                LocationClient client = (LocationClient) target;
                Log.e("Geolocator", "Error trying to get last the last known GPS location");
                client.reportError(ErrorCodes.errorWhileAcquiringPosition);
                break;
            }
            default:
            {
                AuthCallback errorCallback = (AuthCallback) target;

                // Wraps the exception message in an AUTHORIZE_FAILURE error; a null message is
                // passed on as null.
                final AuthError err = new AuthError
                        (AuthErrorType.AUTHORIZE_FAILURE, e.getMessage(), null);
                AuthFailures.deliver(errorCallback, err);
            }
        }
    }

    @Override
    public boolean setZoom(float ratio) {
        ScannerPlugin plugin = (ScannerPlugin) target;
        try {
            ScannerSession scanner = plugin.scanner;
            CameraHandle camera = scanner.camera;
            // A missing camera raises a local exception caught below, so the result is false; a
            // camera without controls still returns true.
            if (camera == null) {
                throw new NoCameraException();
            }
            CameraControls control = camera.getCameraControl();
            if (control != null) {
                ((CameraControlImpl) control).setZoomRatio(ratio);
            }
            return true;
        } catch (NoCameraException error) {
            return false;
        }
    }

    @Override
    public Object applyVoid(Object unused) {
        // The function's result is cast to Void, so only null can pass the cast.
        return (Void) ((ValueFunction)target).call(unused);
    }

    @Override
    public Object then(PendingTask task) {
        TokenFetcher fetcher = (TokenFetcher) target;
        Objects.requireNonNull(fetcher);
        if (!task.isSuccessful()) {
            Throwable error = task.getException();
            // Only failures whose message contains FID_ALREADY_USED: lead to a retry; successes
            // and other failures return the original task unchanged.
            if (error == null
                    || TextUtils.isEmpty(error.getMessage())
                    || !error.getMessage().contains("FID_ALREADY_USED:")) {
                return task;
            }
            Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!");

            ((InstallationsService) fetcher.installations).store.cacheFile().delete();
            return fetcher.retry();
        }
        return task;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        // The returned string only labels the future; the real work of each branch is wiring the
        // completer.
        switch (kind)
        {
            case 0:
            {
                JobHandle job = (JobHandle) target;

                // Kind 0 completes the future from the job's completion callback.
                job.onCompletion(
                        new CallbackAdapter(1, completer));
                return "Job.asListenableFuture";
            }
            case 1:
            {
                CameraRegistry repository = (CameraRegistry) target;
                synchronized (repository.lock) {
                    // Kind 1 stores the completer under the repository lock, where it is kept
                    // until deinitialisation completes it.
                    repository.deinitCompleter = completer;
                }

                return "CameraRepository-deinit";
            }
            default:
            {
                CameraRuntime cameraX = (CameraRuntime) target;

                cameraX.initializer.shutdown();

                // The rotation tracker is only torn down if it already exists, so shutdown never
                // creates one just to disable it.
                if (cameraX.rotationProvider.isInitialized()) {
                    RotationTracker tracker = cameraX.rotationProvider.getValue();
                    synchronized (tracker.stateLock) {
                        tracker.listener.disable();
                        tracker.listeners.clear();
                        // Under the tracker's lock, listening stops, all listeners are dropped and
                        // the last rotation is reset to -1 in one step.
                        tracker.lastRotation = -1;
                    }
                }

                CameraRegistry repository = cameraX.cameraRepository;
                FutureResult deinitFuture;
                synchronized (repository.lock) {
                    FutureResult pending;
                    // With cameras open, all are moved into releasingCameras and released, each
                    // release's listener receiving the repository and that camera, and the map is
                    // cleared.
                    if (!repository.cameras.isEmpty()) {
                        pending = repository.deinitFuture;
                        if (pending == null) {
                            // One deinit future is created lazily and reused; it is built from a
                            // kind-1 handler, so its completer ends up stored on the repository.
                            pending = FutureBuilder.create(
                                    new PluginHandler
                                            (1, repository));
                            repository.deinitFuture = pending;
                        }

                        repository.releasingCameras.addAll(repository.cameras.values());


                        for (final ManagedCamera camera : repository.cameras.values()) {
                            camera.release().addListener(new CompletionAction(8, repository, camera), CallerExecutors.direct());
                        }

                        repository.cameras.clear();
                    } else {
                        // With no cameras, a deinit future still in flight is reused, otherwise an
                        // already-completed empty future is used.
                        pending = repository.deinitFuture;

                        if (pending == null) {
                            pending = ImmediateFuture.EMPTY;
                        }
                    }



                    deinitFuture = pending;
                }

                // Once deinitialisation finishes, a completion action on the CameraX executor
                // receives the runtime and this completer.
                deinitFuture.addListener(new CompletionAction(10, cameraX, completer), cameraX.executor);
                return "CameraX shutdownInternal";
            }
        }
    }
}
