/*
 * Stand-in for libf1common, the maker's native core (live-timing engine, OpenGL race renderer
 * and clients of the maker's servers), which can't be had. It is not that engine: it keeps what
 * the Java code hands it, reads the season data file and the preferences from the install folder,
 * answers from that state, queues the infobase update's messages for the main-thread timer and
 * draws nothing. Server addresses are built on the Java system property f1common.server.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_TRACKS 32
#define MAX_SESSIONS 8
#define STR 512

/* Ordinals of dialogHandler.eDialogType and eDialogMsgType */
#define eDIALOG_INFOBASE_UPDATING 16
#define eDIALOG_MSG_SET_PROG 3
#define eDIALOG_MSG_DISMISS 4

#define SEASON_FILE "/cache/season.txt"
#define PREFS_FILE "/prefs.txt"

typedef struct { char name[64]; long start; long minutes; } Session;
typedef struct { char name[64]; int nSessions; Session sessions[MAX_SESSIONS]; } Track;
typedef struct { int type, msgType; float value; } Message;

static char appPath[STR], cachePath[STR], version[64], osVersion[64], udid[128];
static int multiTouch;

static Track tracks[MAX_TRACKS];
static int nTracks, curTrack, curSession, listedTrack;
static double curStartDate;

/* hide, fade, show tips, overlay, high quality textures, speed units, corner labels */
static int prefs[7];
static int loggedIn;
static char username[STR], licenseKey[STR];

static int checkedForInfoUpdates, infobaseCallbackSet, piracy, screen, activeTrack, activeSession;
static int sessionSetUp, goLive, racepackAllowed, racepackDeclined, downloadCancelled;
static int liveAlertDismissed, finishedAlertDismissed, notRunAlertDismissed, sessionStopped;
static int sessionStatusReset, appEnded, dialogForMsgCalls;
static float touch[5];

static int viewWidth, viewHeight, viewOrientation, statusBarHeight, tabBarHeight;
static int viewSetUp, appStarted, raceSessionSetUp, newsOpen;
static long framesDrawn;
static double timeDrawn;

static Message queue[64];
static int queued;
static pthread_mutex_t queueLock = PTHREAD_MUTEX_INITIALIZER;

static void copyString(JNIEnv *env, jstring s, char *out, size_t size)
{
	out[0] = 0;
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring newString(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s);
}

static void post(int type, int msgType, float value)
{
	pthread_mutex_lock(&queueLock);
	if (queued < 64)
		queue[queued++] = (Message){ type, msgType, value };
	pthread_mutex_unlock(&queueLock);
}

static void loadSeason(void)
{
	char path[STR + 32], line[256];
	snprintf(path, sizeof path, "%s" SEASON_FILE, cachePath);
	nTracks = 0;
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return;
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		Track *t = nTracks > 0 ? &tracks[nTracks - 1] : NULL;
		if (strncmp(line, "track ", 6) == 0 && nTracks < MAX_TRACKS) {
			t = &tracks[nTracks++];
			snprintf(t->name, sizeof t->name, "%.63s", line + 6);
			t->nSessions = 0;
		} else if (strncmp(line, "session ", 8) == 0 && t != NULL && t->nSessions < MAX_SESSIONS) {
			Session *s = &t->sessions[t->nSessions];
			int used = 0;
			if (sscanf(line + 8, "%ld %ld %n", &s->start, &s->minutes, &used) == 2 && used > 0) {
				snprintf(s->name, sizeof s->name, "%.63s", line + 8 + used);
				t->nSessions++;
			}
		}
	}
	fclose(f);
	if (curTrack >= nTracks || curSession >= tracks[curTrack].nSessions)
		curTrack = curSession = 0;
	if (curStartDate == 0 && nTracks > 0 && tracks[curTrack].nSessions > 0)
		curStartDate = (double)tracks[curTrack].sessions[curSession].start;
}

/* On a first run the paths are set before the install has copied the data file, so the season
   is read when it is first asked for. */
static void season(void)
{
	if (nTracks == 0)
		loadSeason();
}

static void writePrefs(void)
{
	char path[STR + 32];
	snprintf(path, sizeof path, "%s" PREFS_FILE, cachePath);
	FILE *f = fopen(path, "w");
	if (f == NULL)
		return;
	fprintf(f, "%d %d %d %d %d %d %d\n%d\n%s\n%s\n", prefs[0], prefs[1], prefs[2], prefs[3],
		prefs[4], prefs[5], prefs[6], loggedIn, username, licenseKey);
	fclose(f);
}

static void readLine(FILE *f, char *out, size_t size)
{
	out[0] = 0;
	if (fgets(out, size, f))
		out[strcspn(out, "\r\n")] = 0;
}

static void loadPrefs(void)
{
	char path[STR + 32], line[STR];
	snprintf(path, sizeof path, "%s" PREFS_FILE, cachePath);
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return;
	readLine(f, line, sizeof line);
	sscanf(line, "%d %d %d %d %d %d %d", &prefs[0], &prefs[1], &prefs[2], &prefs[3], &prefs[4],
		&prefs[5], &prefs[6]);
	readLine(f, line, sizeof line);
	loggedIn = atoi(line);
	readLine(f, username, sizeof username);
	readLine(f, licenseKey, sizeof licenseKey);
	fclose(f);
}

static const char *sessionState(const Session *s)
{
	long now = (long)time(NULL);
	if (now < s->start)
		return "Upcoming";
	if (now < s->start + s->minutes * 60)
		return "Live";
	return "Finished";
}

static Session *session(int track, int i)
{
	season();
	if (track < 0 || track >= nTracks || i < 0 || i >= tracks[track].nSessions)
		return NULL;
	return &tracks[track].sessions[i];
}

static const char *trackName(int track)
{
	season();
	return (track >= 0 && track < nTracks) ? tracks[track].name : "";
}

/* Lower-case hex MD5 of text, by the JDK's MessageDigest */
static void md5Hex(JNIEnv *env, const char *text, char out[33])
{
	jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
		"(Ljava/lang/String;)Ljava/security/MessageDigest;");
	jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
	jobject md = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, newString(env, "MD5"));
	jsize len = (jsize)strlen(text);
	jbyteArray input = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, input, 0, len, (const jbyte *)text);
	jbyteArray hash = (*env)->CallObjectMethod(env, md, digest, input);
	jbyte bytes[16];
	(*env)->GetByteArrayRegion(env, hash, 0, 16, bytes);
	for (int i = 0; i < 16; i++)
		sprintf(out + 2 * i, "%02x", (unsigned char)bytes[i]);
}

static void serverBase(JNIEnv *env, char *out, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring base = (*env)->CallStaticObjectMethod(env, system, getProperty,
		newString(env, "f1common.server"), newString(env, "http://host.vendor.example"));
	copyString(env, base, out, size);
}

static jstring serverURL(JNIEnv *env, const char *page)
{
	char base[STR], url[STR + 64];
	serverBase(env, base, sizeof base);
	snprintf(url, sizeof url, "%s/testsite/%s", base, page);
	return newString(env, url);
}

#define TIMING(ret, name) JNIEXPORT ret JNICALL Java_com_lanredex_common_timing_##name
#define RENDERER(name) JNIEXPORT void JNICALL Java_com_lanredex_common_TimingRenderer_##name

/* Paths and identity */

TIMING(jboolean, setDataPaths)(JNIEnv *env, jobject thiz, jstring app, jstring cache)
{
	copyString(env, app, appPath, sizeof appPath);
	copyString(env, cache, cachePath, sizeof cachePath);
	int defaults[7] = { 0, 0, 1, 1, 0, 0, 1 };
	memcpy(prefs, defaults, sizeof prefs);
	loggedIn = 0;
	username[0] = licenseKey[0] = 0;
	curTrack = curSession = listedTrack = 0;
	checkedForInfoUpdates = 0;
	curStartDate = 0;
	pthread_mutex_lock(&queueLock);
	queued = 0;	/* messages meant for an earlier start are dropped */
	pthread_mutex_unlock(&queueLock);
	loadSeason();
	loadPrefs();
	return JNI_TRUE;
}

TIMING(jstring, getCachePath)(JNIEnv *env, jobject thiz) { return newString(env, cachePath); }
TIMING(jstring, getPathBase)(JNIEnv *env, jobject thiz) { return newString(env, "motogp2011"); }
TIMING(jstring, getLeagueName)(JNIEnv *env, jobject thiz) { return newString(env, "motogp"); }

TIMING(jstring, getCImagePath)(JNIEnv *env, jobject thiz, jstring file, jstring folder)
{
	char f[STR], d[STR], path[3 * STR];
	copyString(env, file, f, sizeof f);
	copyString(env, folder, d, sizeof d);
	snprintf(path, sizeof path, "%s/%s/%s", cachePath, d, f);
	return newString(env, path);
}

TIMING(jboolean, setVersion)(JNIEnv *env, jobject thiz, jstring v)
{
	copyString(env, v, version, sizeof version);
	return JNI_TRUE;
}

TIMING(void, setCOSVer)(JNIEnv *env, jobject thiz, jstring v) { copyString(env, v, osVersion, sizeof osVersion); }

TIMING(jboolean, setUUID)(JNIEnv *env, jobject thiz, jstring id)
{
	copyString(env, id, udid, sizeof udid);
	return JNI_TRUE;
}

static const char *deviceId(void) { return udid[0] ? udid : "UNKNOWN"; }

TIMING(jstring, getCUDID)(JNIEnv *env, jobject thiz) { return newString(env, deviceId()); }

TIMING(jstring, getCUserAgent)(JNIEnv *env, jobject thiz)
{
	char agent[256];
	snprintf(agent, sizeof agent, "LanredexTiming/%s (Android %s)", version, osVersion);
	return newString(env, agent);
}

TIMING(void, setCDeviceSupportsMultiTouch)(JNIEnv *env, jobject thiz, jboolean b) { multiTouch = b; }
TIMING(jboolean, getCDeviceSupportsMultiTouch)(JNIEnv *env, jobject thiz) { return multiTouch; }

/* Season data */

TIMING(void, reinitCache)(JNIEnv *env, jobject thiz) { loadSeason(); }
TIMING(jint, getCTrackCount)(JNIEnv *env, jobject thiz)
{
	season();
	return nTracks;
}
TIMING(jstring, getCTrackName)(JNIEnv *env, jobject thiz, jint i) { return newString(env, trackName(i)); }

TIMING(jstring, getCRaceInfoRaceStateText)(JNIEnv *env, jobject thiz, jint i)
{
	season();
	if (i < 0 || i >= nTracks || tracks[i].nSessions == 0)
		return newString(env, "");
	for (int s = 0; s < tracks[i].nSessions; s++)
		if (strcmp(sessionState(&tracks[i].sessions[s]), "Live") == 0)
			return newString(env, "Live");
	return newString(env, sessionState(&tracks[i].sessions[tracks[i].nSessions - 1]));
}

TIMING(jint, getSessionCount)(JNIEnv *env, jobject thiz, jstring track)
{
	char name[64];
	copyString(env, track, name, sizeof name);
	season();
	for (int i = 0; i < nTracks; i++)
		if (strcmp(tracks[i].name, name) == 0) {
			listedTrack = i;
			return tracks[i].nSessions;
		}
	return 0;
}

TIMING(jstring, getCRaceInfoSessionStateText)(JNIEnv *env, jobject thiz, jint i)
{
	char text[160] = "";
	Session *s = session(listedTrack, i);
	if (s)
		snprintf(text, sizeof text, "%s - %s", s->name, sessionState(s));
	return newString(env, text);
}

TIMING(jint, getCCurTrackIndex)(JNIEnv *env, jobject thiz) { return curTrack; }
TIMING(jint, getCCurSessionIndex)(JNIEnv *env, jobject thiz) { return curSession; }
TIMING(jstring, getCCurTrackName)(JNIEnv *env, jobject thiz) { return newString(env, trackName(curTrack)); }
TIMING(jdouble, getCCurStartDate)(JNIEnv *env, jobject thiz)
{
	season();
	return curStartDate;
}

TIMING(void, setCCurSessionRaceSession)(JNIEnv *env, jobject thiz, jint track, jint i)
{
	Session *s = session(track, i);
	if (s == NULL)
		return;
	curTrack = track;
	curSession = i;
	curStartDate = (double)s->start;
}

TIMING(void, setNewRaceSessionStartTime)(JNIEnv *env, jobject thiz, jint track, jint i)
{
	Session *s = session(track, i);
	if (s)
		curStartDate = (double)s->start;
}

/* Preferences */

TIMING(void, setPrefSettings)(JNIEnv *env, jobject thiz, jint hide, jint fade, jint show,
	jint overlay, jint highQualTex, jint speedUnits, jint cornerLabels)
{
	int p[7] = { hide, fade, show, overlay, highQualTex, speedUnits, cornerLabels };
	memcpy(prefs, p, sizeof prefs);
}

TIMING(jint, getCPrefHideSetting)(JNIEnv *env, jobject thiz) { return prefs[0]; }
TIMING(jint, getCPrefFadeSetting)(JNIEnv *env, jobject thiz) { return prefs[1]; }
TIMING(jint, getCPrefShowTipsSetting)(JNIEnv *env, jobject thiz) { return prefs[2]; }
TIMING(jint, getCPrefOverlaySetting)(JNIEnv *env, jobject thiz) { return prefs[3]; }
TIMING(jint, getCPrefHighQualTexSetting)(JNIEnv *env, jobject thiz) { return prefs[4]; }
TIMING(jint, getCPrefSpeedUnitsSetting)(JNIEnv *env, jobject thiz) { return prefs[5]; }
TIMING(jint, getCPrefCornerLabelsSetting)(JNIEnv *env, jobject thiz) { return prefs[6]; }
TIMING(void, savePrefs)(JNIEnv *env, jobject thiz) { writePrefs(); }

/* Account state */

TIMING(void, updateAppForLoginStatus)(JNIEnv *env, jobject thiz, jstring user, jstring key)
{
	loggedIn = user != NULL;
	copyString(env, user, username, sizeof username);
	if (user == NULL || key != NULL)
		copyString(env, key, licenseKey, sizeof licenseKey);
	writePrefs();
}

TIMING(jint, getCPrefLoginStatus)(JNIEnv *env, jobject thiz) { return loggedIn; }
TIMING(jstring, getCPrefLoggedInUsername)(JNIEnv *env, jobject thiz) { return newString(env, username); }
TIMING(jstring, getCLicenseKey)(JNIEnv *env, jobject thiz) { return newString(env, licenseKey); }
TIMING(jboolean, getCUserNeedsLogin)(JNIEnv *env, jobject thiz) { return !loggedIn; }
TIMING(jboolean, getCLoginDisabled)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }

/* timing.eAppPassType: undefined when logged out, season pass with a licence key, else an
   external starter pass */
TIMING(jint, getCAppPassType)(JNIEnv *env, jobject thiz)
{
	return !loggedIn ? 0 : (licenseKey[0] ? 1 : 3);
}

/* Hashes */

TIMING(jstring, getCHexEncMD5Hash)(JNIEnv *env, jobject thiz, jstring input)
{
	char text[STR], hex[33];
	copyString(env, input, text, sizeof text);
	md5Hex(env, text, hex);
	return newString(env, hex);
}

TIMING(jstring, getCSaltedUDIDHash)(JNIEnv *env, jobject thiz, jstring input)
{
	char text[STR], salted[STR + 128], hex[33];
	copyString(env, input, text, sizeof text);
	snprintf(salted, sizeof salted, "%s%s", deviceId(), text);
	md5Hex(env, salted, hex);
	return newString(env, hex);
}

/* Addresses */

TIMING(jstring, getCServerCheckLoginURL)(JNIEnv *env, jobject thiz) { return serverURL(env, "checklogin.php?"); }
TIMING(jstring, getCServerSignupURL)(JNIEnv *env, jobject thiz) { return serverURL(env, "signup.php?"); }
TIMING(jstring, getCServerAccountEditURL)(JNIEnv *env, jobject thiz) { return serverURL(env, "editaccount.php?"); }
TIMING(jstring, getCResetPasswordURL)(JNIEnv *env, jobject thiz) { return serverURL(env, "resetpassword.php"); }
TIMING(jstring, getCBuyAppExternalURL)(JNIEnv *env, jobject thiz) { return serverURL(env, "buyapp.php"); }

TIMING(jstring, getCSupportEmail)(JNIEnv *env, jobject thiz)
{
	char base[STR], email[STR + 16];
	serverBase(env, base, sizeof base);
	char *host = strstr(base, "://") ? strstr(base, "://") + 3 : base;
	host[strcspn(host, ":/")] = 0;
	snprintf(email, sizeof email, "support@%s", host);
	return newString(env, email);
}

/* Words */

TIMING(jstring, getCTranslation)(JNIEnv *env, jobject thiz, jstring text) { return text; }
TIMING(jstring, getSysMessage)(JNIEnv *env, jobject thiz) { return newString(env, ""); }
TIMING(jint, getCheckIfOld)(JNIEnv *env, jobject thiz) { return 0; }
TIMING(jstring, getBrandTagForRegion)(JNIEnv *env, jobject thiz) { return NULL; }
TIMING(jstring, getNewsArticlePath)(JNIEnv *env, jobject thiz, jstring url) { return url; }

/* Infobase update and the main-thread timer */

TIMING(void, setCInfobaseUpdateJavaCallbackParams)(JNIEnv *env, jobject thiz) { infobaseCallbackSet = 1; }
TIMING(jboolean, getCHaveCheckedForInfoUpdates)(JNIEnv *env, jobject thiz) { return checkedForInfoUpdates; }

/* Runs on a worker thread. There is no infobase server here, so the check finds nothing to
   fetch: it reports the whole (empty) download done and ends. */
TIMING(void, UpdateInfoBase)(JNIEnv *env, jobject thiz, jint mode)
{
	post(eDIALOG_INFOBASE_UPDATING, eDIALOG_MSG_SET_PROG, 1.0f);
	post(eDIALOG_INFOBASE_UPDATING, eDIALOG_MSG_DISMISS, 0.0f);
	checkedForInfoUpdates = 1;
}

JNIEXPORT void JNICALL Java_com_lanredex_common_dialogHandler_mainThreadTimerEvent(JNIEnv *env, jobject thiz)
{
	Message pending[64];
	pthread_mutex_lock(&queueLock);
	int n = queued;
	memcpy(pending, queue, sizeof(Message) * n);
	queued = 0;
	pthread_mutex_unlock(&queueLock);
	if (n == 0)
		return;
	jclass handler = (*env)->GetObjectClass(env, thiz);
	jmethodID update = (*env)->GetStaticMethodID(env, handler, "updateDialog", "(IILjava/lang/String;F)V");
	jstring noText = newString(env, "");
	for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++)
		(*env)->CallStaticVoidMethod(env, handler, update, pending[i].type, pending[i].msgType,
			noText, pending[i].value);
}

/* Session and race state: recorded */

TIMING(void, addDialogForMsgCalls)(JNIEnv *env, jobject thiz, jint id, jobject dialog) { dialogForMsgCalls = id; }
TIMING(void, setActiveSessionRaceSession)(JNIEnv *env, jobject thiz) { activeTrack = curTrack; activeSession = curSession; }
TIMING(void, setupSession)(JNIEnv *env, jobject thiz) { sessionSetUp = 1; }
TIMING(void, allowGoLive)(JNIEnv *env, jobject thiz) { goLive = 1; }
TIMING(void, allowDownloadRacepack)(JNIEnv *env, jobject thiz) { racepackAllowed = 1; }
TIMING(void, declineDownloadRacepack)(JNIEnv *env, jobject thiz) { racepackDeclined = 1; }
TIMING(void, cancelDownload)(JNIEnv *env, jobject thiz) { downloadCancelled = 1; }
TIMING(void, dismissedSessionFinishedAlert)(JNIEnv *env, jobject thiz) { finishedAlertDismissed = 1; }
TIMING(void, dismissedSessionLiveAlert)(JNIEnv *env, jobject thiz) { liveAlertDismissed = 1; }
TIMING(void, dismissedSessionModelNotRunAlert)(JNIEnv *env, jobject thiz) { notRunAlertDismissed = 1; }
TIMING(void, stopSession)(JNIEnv *env, jobject thiz) { sessionStopped = 1; }
TIMING(void, resetSessionStatus)(JNIEnv *env, jobject thiz) { sessionStatusReset = 1; }
TIMING(void, setPiracyFlag)(JNIEnv *env, jobject thiz, jboolean b) { piracy = b; }
TIMING(void, setScreen)(JNIEnv *env, jobject thiz, jint s) { screen = s; }
TIMING(void, endApp)(JNIEnv *env, jobject thiz) { appEnded = 1; }

TIMING(void, touchScreen)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jint action)
{
	touch[0] = x; touch[1] = y; touch[4] = (float)action;
}

TIMING(void, doubleTouchScreen)(JNIEnv *env, jobject thiz, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jint action)
{
	touch[0] = x1; touch[1] = y1; touch[2] = x2; touch[3] = y2; touch[4] = (float)action;
}

/* Renderer, on the GL thread: keeps size and state, draws nothing */

RENDERER(setScreenSize)(JNIEnv *env, jobject thiz, jint w, jint h, jint o, jint s, jint t)
{
	viewWidth = w; viewHeight = h; viewOrientation = o; statusBarHeight = s; tabBarHeight = t;
}

RENDERER(setupView)(JNIEnv *env, jobject thiz) { viewSetUp = 1; }
RENDERER(setupViewAfterRotate)(JNIEnv *env, jobject thiz) { viewSetUp = 1; }
RENDERER(setupRaceSession)(JNIEnv *env, jobject thiz) { raceSessionSetUp = 1; }
RENDERER(startApp)(JNIEnv *env, jobject thiz) { appStarted = 1; }
RENDERER(openNews)(JNIEnv *env, jobject thiz) { newsOpen = 1; }
RENDERER(closeNews)(JNIEnv *env, jobject thiz) { newsOpen = 0; }
RENDERER(drawView)(JNIEnv *env, jobject thiz, jfloat step) { framesDrawn++; timeDrawn += step; }
