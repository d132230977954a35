/*
 * Replaces the native capture engine libmmmengine.so (System.loadLibrary("mmmengine")), which can't
 * be had: the JNI functions that com.quaranix.postit.capture declares (CaptureImage, NoteDetector,
 * NoteDetectionResult, SuggestedNote, EnhancedNoteImage, NoteColorReplacer, NoteShapeValidator,
 * VideoFrame, VideoFrameAnalyzer, PostitCaptureSdk).
 *
 * It finds solid-coloured notes on a plain background: the background colour is the commonest
 * colour of the image border; pixels far from it that join neighbours of a like colour form a
 * component; a component big and full enough is a note, its corners are the extreme points of
 * x+y and x-y. Corners are normalised by the longer image side (top-left, top-right, bottom-right,
 * bottom-left). Pixels come from android.graphics.Bitmap through JNI calls (getPixels,
 * createBitmap, setPixels). Built by app/pom.xml with gcc into app/target/native.
 */
#include <jni.h>
#include <math.h>
#include <signal.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PKG "com/quaranix/postit/capture/"
#define FN(cls, name) JNICALL Java_com_quaranix_postit_capture_##cls##_##name

enum { T_IMAGE = 0x4d4d0001, T_RESULT, T_DETECTOR, T_SUGGESTED, T_PROCESSOR, T_ENHANCED, T_FRAME,
       T_ANALYZER, T_ASSIST };

#define JSON_VERSION 1
#define COLOR_STEP 48     /* neighbours joined in one component differ by less than this */
#define BG_DISTANCE 60    /* a pixel this far from the background colour is foreground */
#define MIN_FILL 0.5f     /* pixels of a component / area of its quad */

typedef struct { int tag; int w, h; uint32_t *px; } image_t;      /* ARGB, row-major */
typedef struct {
  char uuid[40]; float c[8]; float conf; char size[16]; float ew, eh; uint32_t color; int removed;
} note_t;
typedef struct { int tag; int dw, dh; int n, cap; note_t *notes; } result_t;
typedef struct { int tag; float min_area; } detector_t;
typedef struct { int tag; float c[8]; float conf; } suggested_t;
typedef struct { int tag; float c[8]; char uuid[40]; } processor_t;
typedef struct { int tag; int w, h; uint32_t *px; uint32_t bg; } enhanced_t;
typedef struct { int tag; image_t img; } frame_t;
typedef struct { int tag; int count; float avg_area; } analyzer_t;
typedef struct { int tag; image_t *img; float x, y; } assist_t;

/* ---------- helpers ---------- */

static void throw_ex(JNIEnv *env, const char *cls, const char *msg) {
  jclass c = (*env)->FindClass(env, cls);
  if (c) (*env)->ThrowNew(env, c, msg);
}

static void *get(JNIEnv *env, jlong ptr, int tag, const char *what) {
  void *p = (void *)(intptr_t)ptr;
  if (p == NULL || *(int *)p != tag) {
    char msg[96];
    snprintf(msg, sizeof msg, "Invalid %s handle 0x%llx", what, (unsigned long long)ptr);
    throw_ex(env, "java/lang/IllegalArgumentException", msg);
    return NULL;
  }
  return p;
}

static void *alloc(size_t size, int tag) {
  void *p = calloc(1, size);
  if (p) *(int *)p = tag;
  return p;
}

static void release(void *p) {
  if (p) { *(int *)p = 0; free(p); }
}

static int cdist(uint32_t a, uint32_t b) {
  return abs((int)((a >> 16) & 255) - (int)((b >> 16) & 255)) +
         abs((int)((a >> 8) & 255) - (int)((b >> 8) & 255)) + abs((int)(a & 255) - (int)(b & 255));
}

/* Commonest colour (4 bits a channel), then the mean of the pixels in that bin. */
static uint32_t dominant(const uint32_t *px, const int *idx, int n) {
  int hist[4096];
  memset(hist, 0, sizeof hist);
  for (int i = 0; i < n; i++) {
    uint32_t p = px[idx ? idx[i] : i];
    hist[((p >> 12) & 0xf00) | ((p >> 8) & 0xf0) | ((p >> 4) & 0xf)]++;
  }
  int best = 0;
  for (int b = 1; b < 4096; b++) if (hist[b] > hist[best]) best = b;
  long r = 0, g = 0, bl = 0, k = 0;
  for (int i = 0; i < n; i++) {
    uint32_t p = px[idx ? idx[i] : i];
    if ((int)(((p >> 12) & 0xf00) | ((p >> 8) & 0xf0) | ((p >> 4) & 0xf)) != best) continue;
    r += (p >> 16) & 255; g += (p >> 8) & 255; bl += p & 255; k++;
  }
  if (k == 0) return 0xff000000u;
  return 0xff000000u | (uint32_t)(r / k) << 16 | (uint32_t)(g / k) << 8 | (uint32_t)(bl / k);
}

static uint32_t border_color(const image_t *img) {
  int w = img->w, h = img->h, n = 0;
  int *idx = malloc(sizeof(int) * (2 * (size_t)w + 2 * (size_t)h));
  for (int x = 0; x < w; x++) { idx[n++] = x; idx[n++] = (h - 1) * w + x; }
  for (int y = 0; y < h; y++) { idx[n++] = y * w; idx[n++] = y * w + w - 1; }
  uint32_t c = dominant(img->px, idx, n);
  free(idx);
  return c;
}

static float quad_area(const float *c) {
  float a = 0;
  for (int i = 0; i < 4; i++) {
    int j = (i + 1) % 4;
    a += c[2 * i] * c[2 * j + 1] - c[2 * j] * c[2 * i + 1];
  }
  return fabsf(a) / 2;
}

static float side(const float *c, int i) {
  int j = (i + 1) % 4;
  return hypotf(c[2 * j] - c[2 * i], c[2 * j + 1] - c[2 * i + 1]);
}

/* Convex, clockwise on screen (y down), inside the image, angles 30..150 degrees, sides within 1:4,
   and not smaller than 1/1000 of the image. */
static int valid_shape(const float *c, float w, float h) {
  float minside = 1e30f, maxside = 0;
  for (int i = 0; i < 4; i++) {
    if (c[2 * i] < 0 || c[2 * i] > w || c[2 * i + 1] < 0 || c[2 * i + 1] > h) return 0;
    int j = (i + 1) % 4, k = (i + 3) % 4;
    float ax = c[2 * j] - c[2 * i], ay = c[2 * j + 1] - c[2 * i + 1];
    float bx = c[2 * k] - c[2 * i], by = c[2 * k + 1] - c[2 * i + 1];
    float la = hypotf(ax, ay), lb = hypotf(bx, by);
    if (la <= 0 || lb <= 0) return 0;
    if (ax * by - ay * bx <= 0) return 0;
    float cosang = (ax * bx + ay * by) / (la * lb);
    if (fabsf(cosang) > 0.866f) return 0;
    if (la < minside) minside = la;
    if (la > maxside) maxside = la;
  }
  return maxside <= 4 * minside && quad_area(c) >= w * h / 1000;
}

/* Grows a component from seed over foreground pixels of a like colour; fills comp with its pixel
   indices; returns its size. label marks visited pixels. */
static int grow(const image_t *img, const unsigned char *fg, unsigned char *label, int seed, int *comp) {
  int w = img->w, h = img->h, n = 0, head = 0;
  comp[n++] = seed;
  label[seed] = 1;
  while (head < n) {
    int p = comp[head++], x = p % w, y = p / w;
    int nb[4] = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1 };
    for (int k = 0; k < 4; k++) {
      int q = nb[k];
      if (q < 0 || label[q] || !fg[q] || cdist(img->px[p], img->px[q]) >= COLOR_STEP) continue;
      label[q] = 1;
      comp[n++] = q;
    }
  }
  return n;
}

/* Corners (pixel units) of a component: extremes of x+y and x-y; returns the fill ratio. */
static float corners_of(const int *comp, int n, int w, float *c) {
  int tl = comp[0], tr = comp[0], br = comp[0], bl = comp[0];
  for (int i = 1; i < n; i++) {
    int p = comp[i], x = p % w, y = p / w;
    if (x + y < tl % w + tl / w) tl = p;
    if (x + y > br % w + br / w) br = p;
    if (x - y > tr % w - tr / w) tr = p;
    if (x - y < bl % w - bl / w) bl = p;
  }
  c[0] = tl % w; c[1] = tl / w;
  c[2] = tr % w + 1; c[3] = tr / w;
  c[4] = br % w + 1; c[5] = br / w + 1;
  c[6] = bl % w; c[7] = bl / w + 1;
  float a = quad_area(c);
  return a > 0 ? (float)n / a : 0;
}

/* Whether (x, y) lies inside the convex quad q (corners clockwise on screen). */
static int inside_quad(const float *q, float x, float y) {
  for (int i = 0; i < 4; i++) {
    int j = (i + 1) % 4;
    if ((q[2 * j] - q[2 * i]) * (y - q[2 * i + 1]) - (q[2 * j + 1] - q[2 * i + 1]) * (x - q[2 * i]) < 0) return 0;
  }
  return 1;
}

static void new_uuid(char *out) {
  unsigned char b[16];
  FILE *f = fopen("/dev/urandom", "rb");
  if (!f || fread(b, 1, 16, f) != 16) for (int i = 0; i < 16; i++) b[i] = (unsigned char)rand();
  if (f) fclose(f);
  b[6] = (b[6] & 0x0f) | 0x40;
  b[8] = (b[8] & 0x3f) | 0x80;
  sprintf(out, "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x", b[0], b[1], b[2],
          b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
}

static note_t *add_note(result_t *r) {
  if (r->n == r->cap) {
    int cap = r->cap ? r->cap * 2 : 8;
    note_t *nn = realloc(r->notes, sizeof(note_t) * cap);
    if (!nn) return NULL;
    r->notes = nn;
    r->cap = cap;
  }
  note_t *note = &r->notes[r->n++];
  memset(note, 0, sizeof *note);
  new_uuid(note->uuid);
  strcpy(note->size, "3x3");
  note->ew = note->eh = 76.2f;
  note->conf = 1;
  return note;
}

/* Note sizes, width x height: the names are app.geo.SizeClass's stored values, the sizes in mm. */
static const struct { const char *name; float w, h; } SIZES[] = {
  { "1.5x2", 38.1f, 50.8f }, { "2x1.5", 50.8f, 38.1f }, { "3x3", 76.2f, 76.2f }, { "3x5", 76.2f, 127 },
  { "5x3", 127, 76.2f }, { "4x4", 101.6f, 101.6f }, { "4x6", 101.6f, 152.4f }, { "6x4", 152.4f, 101.6f },
};

static int cmp_float(const void *a, const void *b) {
  float x = *(const float *)a, y = *(const float *)b;
  return x < y ? -1 : x > y;
}

/* The median note side is taken as 3 inches (76.2 mm); each note gets its size in mm and the
   nearest size class. */
static void reclassify(result_t *r) {
  float *sides = malloc(sizeof(float) * (r->n + 1));
  int k = 0;
  for (int i = 0; i < r->n; i++)
    if (!r->notes[i].removed) sides[k++] = sqrtf(quad_area(r->notes[i].c));
  if (k > 0) {
    qsort(sides, k, sizeof(float), cmp_float);
    float unit = sides[k / 2] / 76.2f;
    for (int i = 0; i < r->n; i++) {
      note_t *n = &r->notes[i];
      if (n->removed || unit <= 0) continue;
      n->ew = (side(n->c, 0) + side(n->c, 2)) / 2 / unit;
      n->eh = (side(n->c, 1) + side(n->c, 3)) / 2 / unit;
      int best = 0;
      float bestd = 1e30f;
      for (size_t s = 0; s < sizeof SIZES / sizeof SIZES[0]; s++) {
        float d = fabsf(SIZES[s].w - n->ew) + fabsf(SIZES[s].h - n->eh);
        if (d < bestd) { bestd = d; best = (int)s; }
      }
      strcpy(n->size, SIZES[best].name);
    }
  }
  free(sides);
}

static unsigned char *foreground(const image_t *img, uint32_t bg) {
  size_t n = (size_t)img->w * img->h;
  unsigned char *fg = malloc(n);
  for (size_t i = 0; i < n; i++) fg[i] = cdist(img->px[i], bg) >= BG_DISTANCE;
  return fg;
}

static result_t *detect(const image_t *img, float min_area) {
  result_t *r = alloc(sizeof(result_t), T_RESULT);
  int w = img->w, h = img->h;
  r->dw = w;
  r->dh = h;
  size_t total = (size_t)w * h;
  unsigned char *fg = foreground(img, border_color(img));
  unsigned char *label = calloc(total, 1);
  int *comp = malloc(sizeof(int) * total);
  float scale = (float)(w > h ? w : h);
  for (size_t p = 0; p < total; p++) {
    if (!fg[p] || label[p]) continue;
    int n = grow(img, fg, label, (int)p, comp);
    if (n < 16 || n < min_area * total) continue;
    float c[8];
    float fill = corners_of(comp, n, w, c);
    if (fill < MIN_FILL || !valid_shape(c, w, h)) continue;
    /* Writing on a note lies inside a note found before it (scan order): not a note. */
    float cx = (c[0] + c[2] + c[4] + c[6]) / 4 / scale, cy = (c[1] + c[3] + c[5] + c[7]) / 4 / scale;
    int enclosed = 0;
    for (int i = 0; i < r->n && !enclosed; i++) enclosed = inside_quad(r->notes[i].c, cx, cy);
    if (enclosed) continue;
    note_t *note = add_note(r);
    for (int i = 0; i < 8; i++) note->c[i] = c[i] / scale;
    note->conf = fill > 1 ? 1 : fill;
    note->color = dominant(img->px, comp, n);
  }
  free(comp);
  free(label);
  free(fg);
  reclassify(r);
  return r;
}

/* ---------- Bitmap through JNI ---------- */

static image_t *image_from_bitmap(JNIEnv *env, jobject bitmap, int orientation) {
  jclass bc = (*env)->GetObjectClass(env, bitmap);
  int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
  int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
  if ((*env)->ExceptionCheck(env)) return NULL;
  if (w <= 0 || h <= 0) {
    throw_ex(env, "java/lang/IllegalArgumentException", "Empty bitmap");
    return NULL;
  }
  jintArray arr = (*env)->NewIntArray(env, w * h);
  if (!arr) return NULL;
  (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"), arr, 0, w,
                         0, 0, w, h);
  if ((*env)->ExceptionCheck(env)) return NULL;
  uint32_t *src = malloc(sizeof(uint32_t) * w * h);
  (*env)->GetIntArrayRegion(env, arr, 0, w * h, (jint *)src);
  (*env)->DeleteLocalRef(env, arr);
  /* EXIF orientation 1..8 (0: unknown, taken as 1): turn the pixels upright. */
  if (orientation < 0 || orientation > 8) orientation = 1;
  int swap = orientation >= 5;
  image_t *img = alloc(sizeof(image_t), T_IMAGE);
  img->w = swap ? h : w;
  img->h = swap ? w : h;
  img->px = malloc(sizeof(uint32_t) * w * h);
  for (int y = 0; y < img->h; y++)
    for (int x = 0; x < img->w; x++) {
      int sx, sy;
      switch (orientation) {
        case 2: sx = w - 1 - x; sy = y; break;
        case 3: sx = w - 1 - x; sy = h - 1 - y; break;
        case 4: sx = x; sy = h - 1 - y; break;
        case 5: sx = y; sy = x; break;
        case 6: sx = y; sy = h - 1 - x; break;
        case 7: sx = w - 1 - y; sy = h - 1 - x; break;
        case 8: sx = w - 1 - y; sy = x; break;
        default: sx = x; sy = y;
      }
      img->px[y * img->w + x] = src[sy * w + sx];
    }
  free(src);
  return img;
}

static jobject new_bitmap(JNIEnv *env, const uint32_t *px, int w, int h) {
  jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
  jclass cc = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
  if (!bc || !cc) return NULL;
  jobject argb = (*env)->GetStaticObjectField(
      env, cc, (*env)->GetStaticFieldID(env, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
  jintArray arr = (*env)->NewIntArray(env, w * h);
  if (!arr) return NULL;
  (*env)->SetIntArrayRegion(env, arr, 0, w * h, (const jint *)px);
  jmethodID create = (*env)->GetStaticMethodID(env, bc, "createBitmap",
      "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
  jobject bmp = (*env)->CallStaticObjectMethod(env, bc, create, arr, w, h, argb);
  (*env)->DeleteLocalRef(env, arr);
  return bmp;
}

/* ---------- JSON (the formats written below; any whitespace and key order) ---------- */

static const char *ws(const char *s) {
  while (*s == ' ' || *s == '\n' || *s == '\r' || *s == '\t') s++;
  return s;
}

static const char *skip_value(const char *s);

static const char *skip_string(const char *s) {
  if (*s != '"') return NULL;
  for (s++; *s && *s != '"'; s++)
    if (*s == '\\' && !*++s) return NULL;
  return *s == '"' ? s + 1 : NULL;
}

static const char *skip_container(const char *s, char close, int keyed) {
  s = ws(s + 1);
  if (*s == close) return s + 1;
  for (;;) {
    if (keyed) {
      if (!(s = skip_string(s))) return NULL;
      s = ws(s);
      if (*s != ':') return NULL;
      s = ws(s + 1);
    }
    if (!(s = skip_value(s))) return NULL;
    s = ws(s);
    if (*s == close) return s + 1;
    if (*s != ',') return NULL;
    s = ws(s + 1);
  }
}

static const char *skip_value(const char *s) {
  s = ws(s);
  if (*s == '{') return skip_container(s, '}', 1);
  if (*s == '[') return skip_container(s, ']', 0);
  if (*s == '"') return skip_string(s);
  if (!strncmp(s, "true", 4)) return s + 4;
  if (!strncmp(s, "false", 5)) return s + 5;
  if (!strncmp(s, "null", 4)) return s + 4;
  char *end;
  strtod(s, &end);
  return end == s ? NULL : end;
}

/* The value of key in the object at obj, or NULL. */
static const char *find_key(const char *obj, const char *key) {
  const char *s = ws(obj);
  if (*s != '{') return NULL;
  s = ws(s + 1);
  size_t kl = strlen(key);
  while (*s == '"') {
    const char *k = s + 1, *e = skip_string(s);
    if (!e) return NULL;
    s = ws(e);
    if (*s != ':') return NULL;
    s = ws(s + 1);
    if ((size_t)(e - 1 - k) == kl && !strncmp(k, key, kl)) return s;
    if (!(s = skip_value(s))) return NULL;
    s = ws(s);
    if (*s != ',') return NULL;
    s = ws(s + 1);
  }
  return NULL;
}

static int get_num(const char *obj, const char *key, double *out) {
  const char *v = find_key(obj, key);
  char *end;
  if (!v) return 0;
  *out = strtod(v, &end);
  return end != v;
}

static int get_str(const char *obj, const char *key, char *out, size_t cap) {
  const char *v = find_key(obj, key), *e;
  if (!v || !(e = skip_string(v)) || (size_t)(e - v - 2) >= cap) return 0;
  memcpy(out, v + 1, e - v - 2);
  out[e - v - 2] = 0;
  return 1;
}

static int get_corners(const char *obj, float *c) {
  const char *s = find_key(obj, "corners");
  if (!s || *s != '[') return 0;
  s++;
  for (int i = 0; i < 8; i++) {
    char *end;
    s = ws(s);
    c[i] = strtof(s, &end);
    if (end == s) return 0;
    s = ws(end);
    if (*s != (i == 7 ? ']' : ',')) return 0;
    s++;
  }
  return 1;
}

static void put_corners(char *buf, const float *c) {
  sprintf(buf + strlen(buf), "\"corners\":[%.9g,%.9g,%.9g,%.9g,%.9g,%.9g,%.9g,%.9g]", c[0], c[1], c[2],
          c[3], c[4], c[5], c[6], c[7]);
}

static const char *utf(JNIEnv *env, jstring s) {
  if (!s) { throw_ex(env, "java/lang/NullPointerException", "json"); return NULL; }
  return (*env)->GetStringUTFChars(env, s, NULL);
}

static int check_json(JNIEnv *env, const char *json) {
  const char *end = json && *ws(json) == '{' ? skip_value(json) : NULL;
  if (!end || *ws(end)) {
    throw_ex(env, "java/lang/IllegalArgumentException", "Malformed JSON");
    return 0;
  }
  double version = 0;
  if (!get_num(json, "version", &version)) version = JSON_VERSION;
  if (version > JSON_VERSION) { throw_ex(env, PKG "VersionTooNewException", NULL); return 0; }
  if (version < JSON_VERSION) { throw_ex(env, PKG "VersionTooOldException", NULL); return 0; }
  return 1;
}

/* ---------- CaptureImage ---------- */

JNIEXPORT jlong FN(CaptureImage, nativeInit)(JNIEnv *env, jclass cls, jobject bitmap, jint flags) {
  if (!bitmap) { throw_ex(env, "java/lang/NullPointerException", "bitmap"); return 0; }
  return (jlong)(intptr_t)image_from_bitmap(env, bitmap, flags);
}

static void free_image(image_t *img) {
  if (img) { free(img->px); release(img); }
}

JNIEXPORT void FN(CaptureImage, nativeDealloc)(JNIEnv *env, jobject self, jlong ptr) {
  free_image(get(env, ptr, T_IMAGE, "image"));
}

JNIEXPORT jint FN(CaptureImage, nativeGetWidth)(JNIEnv *env, jclass cls, jlong ptr) {
  image_t *img = get(env, ptr, T_IMAGE, "image");
  return img ? img->w : 0;
}

JNIEXPORT jint FN(CaptureImage, nativeGetHeight)(JNIEnv *env, jclass cls, jlong ptr) {
  image_t *img = get(env, ptr, T_IMAGE, "image");
  return img ? img->h : 0;
}

JNIEXPORT jlong FN(CaptureImage, nativeGetAllocationByteCount)(JNIEnv *env, jclass cls, jlong ptr) {
  image_t *img = get(env, ptr, T_IMAGE, "image");
  return img ? (jlong)sizeof(image_t) + (jlong)img->w * img->h * 4 : 0;
}

/* ---------- NoteDetector ---------- */

JNIEXPORT jlong FN(NoteDetector, nativeInit)(JNIEnv *env, jclass cls) {
  detector_t *d = alloc(sizeof(detector_t), T_DETECTOR);
  d->min_area = 0.001f;
  return (jlong)(intptr_t)d;
}

JNIEXPORT void FN(NoteDetector, nativeDealloc)(JNIEnv *env, jobject self, jlong ptr) {
  release(get(env, ptr, T_DETECTOR, "detector"));
}

JNIEXPORT jlong FN(NoteDetector, detectNotesInBoardImage)(JNIEnv *env, jclass cls, jlong image, jlong options) {
  image_t *img = get(env, image, T_IMAGE, "image");
  detector_t *d = options ? get(env, options, T_DETECTOR, "detector") : NULL;
  if (!img || (options && !d)) return 0;
  return (jlong)(intptr_t)detect(img, d ? d->min_area : 0.001f);
}

/* ---------- NoteDetectionResult ---------- */

static note_t *note_at(JNIEnv *env, jlong ptr, jint index) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  if (!r) return NULL;
  if (index < 0 || index >= r->n) {
    throw_ex(env, "java/lang/IndexOutOfBoundsException", "note index");
    return NULL;
  }
  return &r->notes[index];
}

static int index_of(JNIEnv *env, result_t *r, jstring uuid) {
  const char *u = (*env)->GetStringUTFChars(env, uuid, NULL);
  int found = -1;
  for (int i = 0; i < r->n && found < 0; i++)
    if (!r->notes[i].removed && !strcmp(r->notes[i].uuid, u)) found = i;
  (*env)->ReleaseStringUTFChars(env, uuid, u);
  if (found < 0) throw_ex(env, "java/lang/IllegalArgumentException", "Unknown note");
  return found;
}

static void free_result(result_t *r) {
  if (r) { free(r->notes); release(r); }
}

JNIEXPORT jlong FN(NoteDetectionResult, detectNotes)(JNIEnv *env, jclass cls, jlong image) {
  image_t *img = get(env, image, T_IMAGE, "image");
  return img ? (jlong)(intptr_t)detect(img, 0.001f) : 0;
}

JNIEXPORT void FN(NoteDetectionResult, nativeDealloc)(JNIEnv *env, jobject self, jlong ptr) {
  free_result(get(env, ptr, T_RESULT, "detection result"));
}

JNIEXPORT jint FN(NoteDetectionResult, getNoteCount)(JNIEnv *env, jclass cls, jlong ptr) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  return r ? r->n : 0;
}

JNIEXPORT jboolean FN(NoteDetectionResult, isRemoved)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  note_t *n = note_at(env, ptr, i);
  return n && n->removed;
}

JNIEXPORT jstring FN(NoteDetectionResult, getNoteUuid)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  note_t *n = note_at(env, ptr, i);
  return n ? (*env)->NewStringUTF(env, n->uuid) : NULL;
}

JNIEXPORT jfloat FN(NoteDetectionResult, getNoteCornerX)(JNIEnv *env, jclass cls, jlong ptr, jint i, jint c) {
  note_t *n = note_at(env, ptr, i);
  return n ? n->c[2 * (c & 3)] : 0;
}

JNIEXPORT jfloat FN(NoteDetectionResult, getNoteCornerY)(JNIEnv *env, jclass cls, jlong ptr, jint i, jint c) {
  note_t *n = note_at(env, ptr, i);
  return n ? n->c[2 * (c & 3) + 1] : 0;
}

JNIEXPORT jfloat FN(NoteDetectionResult, getNoteConfidence)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  note_t *n = note_at(env, ptr, i);
  return n ? n->conf : 0;
}

JNIEXPORT jstring FN(NoteDetectionResult, getSizeClass)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  note_t *n = note_at(env, ptr, i);
  return n ? (*env)->NewStringUTF(env, n->size) : NULL;
}

JNIEXPORT jfloat FN(NoteDetectionResult, getEstimatedWidth)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  note_t *n = note_at(env, ptr, i);
  return n ? n->ew : 0;
}

JNIEXPORT jfloat FN(NoteDetectionResult, getEstimatedHeight)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  note_t *n = note_at(env, ptr, i);
  return n ? n->eh : 0;
}

JNIEXPORT jint FN(NoteDetectionResult, getDetectionImageWidth)(JNIEnv *env, jclass cls, jlong ptr) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  return r ? r->dw : 0;
}

JNIEXPORT jint FN(NoteDetectionResult, getDetectionImageHeight)(JNIEnv *env, jclass cls, jlong ptr) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  return r ? r->dh : 0;
}

JNIEXPORT void FN(NoteDetectionResult, setDetectionImageSize)(JNIEnv *env, jclass cls, jlong ptr, jint w, jint h) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  if (r) { r->dw = w; r->dh = h; }
}

JNIEXPORT jint FN(NoteDetectionResult, addManualNote)(JNIEnv *env, jclass cls, jlong ptr, jfloat x0, jfloat y0,
    jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  note_t *n = r ? add_note(r) : NULL;
  if (!n) return -1;
  float c[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
  memcpy(n->c, c, sizeof c);
  return r->n - 1;
}

JNIEXPORT jint FN(NoteDetectionResult, addSuggestedNote)(JNIEnv *env, jclass cls, jlong ptr, jlong sptr,
    jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  suggested_t *s = r ? get(env, sptr, T_SUGGESTED, "suggested note") : NULL;
  note_t *n = s ? add_note(r) : NULL;
  if (!n) return -1;
  float c[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
  memcpy(n->c, c, sizeof c);
  n->conf = s->conf;
  return r->n - 1;
}

JNIEXPORT jint FN(NoteDetectionResult, modifyNoteCorners)(JNIEnv *env, jclass cls, jlong ptr, jstring uuid,
    jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  int i = r ? index_of(env, r, uuid) : -1;
  if (i < 0) return -1;
  float c[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
  memcpy(r->notes[i].c, c, sizeof c);
  return i;
}

JNIEXPORT void FN(NoteDetectionResult, removeNote)(JNIEnv *env, jclass cls, jlong ptr, jstring uuid) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  int i = r ? index_of(env, r, uuid) : -1;
  if (i >= 0) r->notes[i].removed = 1;
}

JNIEXPORT void FN(NoteDetectionResult, reclassifyNotes)(JNIEnv *env, jclass cls, jlong ptr) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  if (r) reclassify(r);
}

JNIEXPORT jstring FN(NoteDetectionResult, toJsonString)(JNIEnv *env, jclass cls, jlong ptr) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  if (!r) return NULL;
  char *buf = malloc(128 + (size_t)r->n * 400);
  sprintf(buf, "{\"version\":%d,\"imageWidth\":%d,\"imageHeight\":%d,\"notes\":[", JSON_VERSION, r->dw, r->dh);
  for (int i = 0; i < r->n; i++) {
    note_t *n = &r->notes[i];
    sprintf(buf + strlen(buf), "%s{\"uuid\":\"%s\",", i ? "," : "", n->uuid);
    put_corners(buf, n->c);
    sprintf(buf + strlen(buf),
            ",\"confidence\":%.9g,\"sizeClass\":\"%s\",\"estimatedWidth\":%.9g,\"estimatedHeight\":%.9g,"
            "\"color\":%u,\"removed\":%s}", n->conf, n->size, n->ew, n->eh, n->color,
            n->removed ? "true" : "false");
  }
  strcat(buf, "]}");
  jstring s = (*env)->NewStringUTF(env, buf);
  free(buf);
  return s;
}

JNIEXPORT jlong FN(NoteDetectionResult, initFromJson)(JNIEnv *env, jclass cls, jstring jjson) {
  const char *json = utf(env, jjson);
  if (!json) return 0;
  result_t *r = NULL;
  if (check_json(env, json)) {
    r = alloc(sizeof(result_t), T_RESULT);
    double d;
    if (get_num(json, "imageWidth", &d)) r->dw = (int)d;
    if (get_num(json, "imageHeight", &d)) r->dh = (int)d;
    const char *s = find_key(json, "notes");
    if (s && *s == '[') {
      s = ws(s + 1);
      while (*s == '{') {
        note_t *n = add_note(r);
        if (!get_corners(s, n->c) || !get_str(s, "uuid", n->uuid, sizeof n->uuid)) {
          throw_ex(env, "java/lang/IllegalArgumentException", "Note without uuid or corners");
          free_result(r);
          r = NULL;
          break;
        }
        if (get_num(s, "confidence", &d)) n->conf = (float)d;
        get_str(s, "sizeClass", n->size, sizeof n->size);
        if (get_num(s, "estimatedWidth", &d)) n->ew = (float)d;
        if (get_num(s, "estimatedHeight", &d)) n->eh = (float)d;
        if (get_num(s, "color", &d)) n->color = (uint32_t)d;
        const char *rm = find_key(s, "removed");
        n->removed = rm && !strncmp(rm, "true", 4);
        s = ws(skip_value(s));
        if (*s == ',') s = ws(s + 1);
      }
    }
  }
  (*env)->ReleaseStringUTFChars(env, jjson, json);
  return (jlong)(intptr_t)r;
}

/* Manual assist: grows the note around a point (normalised coordinates) of the image. */
JNIEXPORT jlong FN(NoteDetectionResult, createManualAssistDetector)(JNIEnv *env, jclass cls, jlong ptr,
    jlong image, jfloat x, jfloat y) {
  if (!get(env, ptr, T_RESULT, "detection result")) return 0;
  image_t *img = get(env, image, T_IMAGE, "image");
  if (!img) return 0;
  assist_t *a = alloc(sizeof(assist_t), T_ASSIST);
  a->img = img;
  a->x = x;
  a->y = y;
  return (jlong)(intptr_t)a;
}

JNIEXPORT void FN(NoteDetectionResult, deleteManualAssistDetector)(JNIEnv *env, jclass cls, jlong ptr) {
  release(get(env, ptr, T_ASSIST, "manual assist detector"));
}

JNIEXPORT jlong FN(NoteDetectionResult, detectNote)(JNIEnv *env, jclass cls, jlong ptr) {
  assist_t *a = get(env, ptr, T_ASSIST, "manual assist detector");
  if (!a) return 0;
  const image_t *img = a->img;
  float scale = (float)(img->w > img->h ? img->w : img->h);
  int px = (int)(a->x * scale), py = (int)(a->y * scale);
  if (px < 0 || py < 0 || px >= img->w || py >= img->h) return 0;
  size_t total = (size_t)img->w * img->h;
  unsigned char *fg = foreground(img, border_color(img));
  suggested_t *s = NULL;
  if (fg[py * img->w + px]) {
    unsigned char *label = calloc(total, 1);
    int *comp = malloc(sizeof(int) * total);
    int n = grow(img, fg, label, py * img->w + px, comp);
    float c[8];
    float fill = corners_of(comp, n, img->w, c);
    if (n >= 16 && fill >= MIN_FILL && valid_shape(c, img->w, img->h)) {
      s = alloc(sizeof(suggested_t), T_SUGGESTED);
      for (int i = 0; i < 8; i++) s->c[i] = c[i] / scale;
      s->conf = fill > 1 ? 1 : fill;
    }
    free(comp);
    free(label);
  }
  free(fg);
  return (jlong)(intptr_t)s;
}

/* Image processor: cuts the note out of the image and straightens it. */
JNIEXPORT jlong FN(NoteDetectionResult, createImageProcessor)(JNIEnv *env, jclass cls, jlong ptr, jstring uuid,
    jstring packageInfo) {
  result_t *r = get(env, ptr, T_RESULT, "detection result");
  int i = r ? index_of(env, r, uuid) : -1;
  if (i < 0) return 0;
  processor_t *p = alloc(sizeof(processor_t), T_PROCESSOR);
  memcpy(p->c, r->notes[i].c, sizeof p->c);
  strcpy(p->uuid, r->notes[i].uuid);
  return (jlong)(intptr_t)p;
}

JNIEXPORT void FN(NoteDetectionResult, deleteImageProcessor)(JNIEnv *env, jclass cls, jlong ptr) {
  release(get(env, ptr, T_PROCESSOR, "image processor"));
}

static uint32_t sample(const image_t *img, float x, float y) {
  x -= 0.5f; y -= 0.5f;
  if (x < 0) x = 0;
  if (y < 0) y = 0;
  if (x > img->w - 1) x = (float)(img->w - 1);
  if (y > img->h - 1) y = (float)(img->h - 1);
  int x0 = (int)x, y0 = (int)y, x1 = x0 + 1 < img->w ? x0 + 1 : x0, y1 = y0 + 1 < img->h ? y0 + 1 : y0;
  float fx = x - x0, fy = y - y0;
  uint32_t q[4] = { img->px[y0 * img->w + x0], img->px[y0 * img->w + x1], img->px[y1 * img->w + x0],
                    img->px[y1 * img->w + x1] };
  uint32_t out = 0;
  for (int sh = 0; sh <= 24; sh += 8) {
    float v = ((q[0] >> sh) & 255) * (1 - fx) * (1 - fy) + ((q[1] >> sh) & 255) * fx * (1 - fy) +
              ((q[2] >> sh) & 255) * (1 - fx) * fy + ((q[3] >> sh) & 255) * fx * fy;
    out |= (uint32_t)(v + 0.5f) << sh;
  }
  return out;
}

JNIEXPORT jlong FN(NoteDetectionResult, enhanceNote)(JNIEnv *env, jclass cls, jlong proc, jlong image,
    jobject callback) {
  processor_t *p = get(env, proc, T_PROCESSOR, "image processor");
  image_t *img = p ? get(env, image, T_IMAGE, "image") : NULL;
  if (!img) return 0;
  float scale = (float)(img->w > img->h ? img->w : img->h), c[8];
  for (int i = 0; i < 8; i++) c[i] = p->c[i] * scale;
  int ow = (int)((side(c, 0) + side(c, 2)) / 2 + 0.5f), oh = (int)((side(c, 1) + side(c, 3)) / 2 + 0.5f);
  if (ow < 1) ow = 1;
  if (oh < 1) oh = 1;
  if (ow > 4096) ow = 4096;
  if (oh > 4096) oh = 4096;
  /* Projective map of the unit square onto the quad (Heckbert). */
  float x0 = c[0], y0 = c[1], x1 = c[2], y1 = c[3], x2 = c[4], y2 = c[5], x3 = c[6], y3 = c[7];
  float sx = x0 - x1 + x2 - x3, sy = y0 - y1 + y2 - y3, dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2,
        dy2 = y3 - y2, den = dx1 * dy2 - dx2 * dy1;
  float g = den != 0 ? (sx * dy2 - dx2 * sy) / den : 0, h = den != 0 ? (dx1 * sy - sx * dy1) / den : 0;
  float a = x1 - x0 + g * x1, b = x3 - x0 + h * x3, d = y1 - y0 + g * y1, e = y3 - y0 + h * y3;
  enhanced_t *en = alloc(sizeof(enhanced_t), T_ENHANCED);
  en->w = ow;
  en->h = oh;
  en->px = malloc(sizeof(uint32_t) * ow * oh);
  for (int y = 0; y < oh; y++)
    for (int x = 0; x < ow; x++) {
      float u = (x + 0.5f) / ow, v = (y + 0.5f) / oh, wgt = g * u + h * v + 1;
      en->px[y * ow + x] = 0xff000000u | sample(img, (a * u + b * v + x0) / wgt, (d * u + e * v + y0) / wgt);
    }
  /* Enhancement: pixels near the paper colour become that colour (evens out light and shadow). */
  en->bg = dominant(en->px, NULL, ow * oh);
  for (int i = 0; i < ow * oh; i++)
    if (cdist(en->px[i], en->bg) < BG_DISTANCE) en->px[i] = en->bg;
  if (callback) {
    jobject bmp = new_bitmap(env, en->px, ow, oh);
    if (bmp) {
      jclass cc = (*env)->GetObjectClass(env, callback);
      (*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, cc, "accept", "(Ljava/lang/Object;)V"), bmp);
    }
    if ((*env)->ExceptionCheck(env)) {
      free(en->px);
      release(en);
      return 0;
    }
  }
  return (jlong)(intptr_t)en;
}

/* ---------- EnhancedNoteImage ---------- */

JNIEXPORT void FN(EnhancedNoteImage, dealloc)(JNIEnv *env, jclass cls, jlong ptr) {
  enhanced_t *en = get(env, ptr, T_ENHANCED, "enhanced image");
  if (en) { free(en->px); release(en); }
}

JNIEXPORT jint FN(EnhancedNoteImage, getBackgroundColor)(JNIEnv *env, jclass cls, jlong ptr) {
  enhanced_t *en = get(env, ptr, T_ENHANCED, "enhanced image");
  return en ? (jint)en->bg : 0;
}

JNIEXPORT jobject FN(EnhancedNoteImage, getImage)(JNIEnv *env, jclass cls, jlong ptr) {
  enhanced_t *en = get(env, ptr, T_ENHANCED, "enhanced image");
  return en ? new_bitmap(env, en->px, en->w, en->h) : NULL;
}

/* ---------- NoteColorReplacer ---------- */

JNIEXPORT jobject FN(NoteColorReplacer, replaceBackgroundColor)(JNIEnv *env, jclass cls, jobject bitmap,
    jint color, jobject output) {
  if (!bitmap || !output) { throw_ex(env, "java/lang/NullPointerException", "bitmap"); return NULL; }
  image_t *img = image_from_bitmap(env, bitmap, 1);
  if (!img) return NULL;
  jclass bc = (*env)->GetObjectClass(env, output);
  int ow = (*env)->CallIntMethod(env, output, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
  int oh = (*env)->CallIntMethod(env, output, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
  if (ow != img->w || oh != img->h) {
    free_image(img);
    throw_ex(env, "java/lang/IllegalArgumentException", "Output size differs from the input size");
    return NULL;
  }
  /* Paper pixels take the new colour; ink keeps its colour, moved by the same shift. */
  uint32_t bg = dominant(img->px, NULL, img->w * img->h);
  int n = img->w * img->h;
  for (int i = 0; i < n; i++) {
    uint32_t p = img->px[i], out = p & 0xff000000u;
    if (cdist(p, bg) < BG_DISTANCE) { img->px[i] = (p & 0xff000000u) | ((uint32_t)color & 0xffffff); continue; }
    for (int sh = 0; sh <= 16; sh += 8) {
      int v = (int)((p >> sh) & 255) + (int)(((uint32_t)color >> sh) & 255) - (int)((bg >> sh) & 255);
      out |= (uint32_t)(v < 0 ? 0 : v > 255 ? 255 : v) << sh;
    }
    img->px[i] = out;
  }
  jintArray arr = (*env)->NewIntArray(env, n);
  if (arr) {
    (*env)->SetIntArrayRegion(env, arr, 0, n, (const jint *)img->px);
    (*env)->CallVoidMethod(env, output, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"), arr, 0,
                           img->w, 0, 0, img->w, img->h);
  }
  free_image(img);
  return (*env)->ExceptionCheck(env) ? NULL : output;
}

/* ---------- NoteShapeValidator ---------- */

JNIEXPORT jboolean FN(NoteShapeValidator, isValidNoteShape)(JNIEnv *env, jclass cls, jint x0, jint y0, jint x1,
    jint y1, jint x2, jint y2, jint x3, jint y3, jint w, jint h) {
  float c[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
  return w > 0 && h > 0 && valid_shape(c, w, h);
}

/* ---------- SuggestedNote ---------- */

JNIEXPORT void FN(SuggestedNote, nativeDealloc)(JNIEnv *env, jobject self, jlong ptr) {
  release(get(env, ptr, T_SUGGESTED, "suggested note"));
}

JNIEXPORT jfloat FN(SuggestedNote, getConfidence)(JNIEnv *env, jclass cls, jlong ptr) {
  suggested_t *s = get(env, ptr, T_SUGGESTED, "suggested note");
  return s ? s->conf : 0;
}

JNIEXPORT jfloat FN(SuggestedNote, getCornerX)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  suggested_t *s = get(env, ptr, T_SUGGESTED, "suggested note");
  return s ? s->c[2 * (i & 3)] : 0;
}

JNIEXPORT jfloat FN(SuggestedNote, getCornerY)(JNIEnv *env, jclass cls, jlong ptr, jint i) {
  suggested_t *s = get(env, ptr, T_SUGGESTED, "suggested note");
  return s ? s->c[2 * (i & 3) + 1] : 0;
}

JNIEXPORT jstring FN(SuggestedNote, toJsonString)(JNIEnv *env, jclass cls, jlong ptr) {
  suggested_t *s = get(env, ptr, T_SUGGESTED, "suggested note");
  if (!s) return NULL;
  char buf[256];
  sprintf(buf, "{\"version\":%d,", JSON_VERSION);
  put_corners(buf, s->c);
  sprintf(buf + strlen(buf), ",\"confidence\":%.9g}", s->conf);
  return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jlong FN(SuggestedNote, nativeInit)(JNIEnv *env, jclass cls, jstring jjson) {
  const char *json = utf(env, jjson);
  if (!json) return 0;
  suggested_t *s = NULL;
  if (check_json(env, json)) {
    s = alloc(sizeof(suggested_t), T_SUGGESTED);
    double d = 1;
    get_num(json, "confidence", &d);
    s->conf = (float)d;
    if (!get_corners(json, s->c)) {
      release(s);
      s = NULL;
      throw_ex(env, "java/lang/IllegalArgumentException", "Suggested note without corners");
    }
  }
  (*env)->ReleaseStringUTFChars(env, jjson, json);
  return (jlong)(intptr_t)s;
}

/* ---------- VideoFrame (YUV_420_888 in, held as ARGB) ---------- */

JNIEXPORT jlong FN(VideoFrame, nativeInit)(JNIEnv *env, jclass cls, jint w, jint h) {
  if (w <= 0 || h <= 0) { throw_ex(env, "java/lang/IllegalArgumentException", "Frame size"); return 0; }
  frame_t *f = alloc(sizeof(frame_t), T_FRAME);
  f->img.tag = T_IMAGE;
  f->img.w = w;
  f->img.h = h;
  f->img.px = calloc((size_t)w * h, sizeof(uint32_t));
  return (jlong)(intptr_t)f;
}

JNIEXPORT void FN(VideoFrame, nativeDealloc)(JNIEnv *env, jobject self, jlong ptr) {
  frame_t *f = get(env, ptr, T_FRAME, "video frame");
  if (f) { free(f->img.px); release(f); }
}

/* Bytes of a direct buffer, or of the array behind a heap buffer (*arr and *base set, to be
   released). */
static unsigned char *buffer_bytes(JNIEnv *env, jobject buf, jbyteArray *arr, jbyte **base, jlong *len) {
  *arr = NULL;
  *base = NULL;
  unsigned char *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
  if (p) { *len = (*env)->GetDirectBufferCapacity(env, buf); return p; }
  if (!buf) return NULL;
  jclass bc = (*env)->GetObjectClass(env, buf);
  if (!(*env)->CallBooleanMethod(env, buf, (*env)->GetMethodID(env, bc, "hasArray", "()Z"))) return NULL;
  *arr = (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bc, "array", "()[B"));
  int off = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bc, "arrayOffset", "()I"));
  *len = (*env)->GetArrayLength(env, *arr) - off;
  *base = (*env)->GetByteArrayElements(env, *arr, NULL);
  return (unsigned char *)*base + off;
}

JNIEXPORT void FN(VideoFrame, setImage)(JNIEnv *env, jclass cls, jlong ptr, jint yWidth, jobject yb, jint yRow,
    jint yPix, jobject ub, jint uRow, jint uPix, jobject vb, jint vRow, jint vPix) {
  frame_t *f = get(env, ptr, T_FRAME, "video frame");
  if (!f) return;
  if (yWidth != f->img.w || yPix != 1 || uPix < 1 || uPix > 2 || vPix < 1 || vPix > 2) {
    throw_ex(env, PKG "UnsupportedImageLayout", "Unsupported plane layout");
    return;
  }
  jbyteArray arr[3];
  jbyte *base[3];
  jlong len[3];
  unsigned char *pl[3] = { buffer_bytes(env, yb, &arr[0], &base[0], &len[0]),
                           buffer_bytes(env, ub, &arr[1], &base[1], &len[1]),
                           buffer_bytes(env, vb, &arr[2], &base[2], &len[2]) };
  int w = f->img.w, h = f->img.h;
  if (!pl[0] || !pl[1] || !pl[2] || len[0] < (jlong)yRow * (h - 1) + w ||
      len[1] < (jlong)uRow * ((h - 1) / 2) + (jlong)uPix * ((w - 1) / 2) + 1 ||
      len[2] < (jlong)vRow * ((h - 1) / 2) + (jlong)vPix * ((w - 1) / 2) + 1) {
    throw_ex(env, PKG "UnsupportedImageLayout", "Planes are missing or too small");
  } else {
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        int Y = pl[0][y * yRow + x], U = pl[1][(y / 2) * uRow + (x / 2) * uPix] - 128,
            V = pl[2][(y / 2) * vRow + (x / 2) * vPix] - 128;
        int r = Y + (int)(1.402f * V), g = Y - (int)(0.344f * U + 0.714f * V), b = Y + (int)(1.772f * U);
        r = r < 0 ? 0 : r > 255 ? 255 : r;
        g = g < 0 ? 0 : g > 255 ? 255 : g;
        b = b < 0 ? 0 : b > 255 ? 255 : b;
        f->img.px[y * w + x] = 0xff000000u | (uint32_t)r << 16 | (uint32_t)g << 8 | (uint32_t)b;
      }
  }
  for (int i = 0; i < 3; i++)
    if (base[i]) (*env)->ReleaseByteArrayElements(env, arr[i], base[i], JNI_ABORT);
}

/* ---------- VideoFrameAnalyzer ---------- */

JNIEXPORT jlong FN(VideoFrameAnalyzer, createNative)(JNIEnv *env, jclass cls) {
  return (jlong)(intptr_t)alloc(sizeof(analyzer_t), T_ANALYZER);
}

JNIEXPORT void FN(VideoFrameAnalyzer, nativeDealloc)(JNIEnv *env, jobject self, jlong ptr) {
  release(get(env, ptr, T_ANALYZER, "video frame analyzer"));
}

JNIEXPORT void FN(VideoFrameAnalyzer, analyzeVideoFrame)(JNIEnv *env, jclass cls, jlong ptr, jlong frame) {
  analyzer_t *a = get(env, ptr, T_ANALYZER, "video frame analyzer");
  frame_t *f = a ? get(env, frame, T_FRAME, "video frame") : NULL;
  if (!f) return;
  result_t *r = detect(&f->img, 0.001f);
  float scale = (float)(f->img.w > f->img.h ? f->img.w : f->img.h), sum = 0;
  for (int i = 0; i < r->n; i++) sum += quad_area(r->notes[i].c) * scale * scale;
  a->count = r->n;
  /* Average note area as a fraction of the frame area. */
  a->avg_area = r->n ? sum / r->n / ((float)f->img.w * f->img.h) : 0;
  free_result(r);
}

JNIEXPORT jint FN(VideoFrameAnalyzer, numberOfNotesInVideoFrame)(JNIEnv *env, jclass cls, jlong ptr) {
  analyzer_t *a = get(env, ptr, T_ANALYZER, "video frame analyzer");
  return a ? a->count : 0;
}

JNIEXPORT jfloat FN(VideoFrameAnalyzer, averageNoteAreaInVideoFrame)(JNIEnv *env, jclass cls, jlong ptr) {
  analyzer_t *a = get(env, ptr, T_ANALYZER, "video frame analyzer");
  return a ? a->avg_area : 0;
}

/* ---------- PostitCaptureSdk ---------- */

JNIEXPORT void FN(PostitCaptureSdk, triggerNativeCrash)(JNIEnv *env, jclass cls) {
  raise(SIGSEGV);
}
