/*
 * Connects the GL thread's callbacks to native drawing code and rasterises text into OpenGL
 * textures. drawFrame runs native setup once each time the renderer becomes active: setupView,
 * then startApp on the first setup while the static appentry flag holds, or setupRaceSession after
 * that. Later frames open or close the news screen when eCurScreen changes, then call drawView.
 * surfaceChanged and sizeChanged pass the activity's screen metrics to native code. cacheFonts and
 * CreateCommentText draw with Paint into ALPHA_8 bitmaps and upload them to the GL_TEXTURE_2D
 * bound on the calling thread's current context; MeasureText gives CreateCommentText its sizes.
 */
package com.lanredex.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES renderer driven by TimingSurfaceView. The actual drawing is done
 * by native code.
 */
public class TimingRenderer implements TimingSurfaceView.Renderer {
	/**
	 * Static and assigned by every constructor, so the most recently built renderer's activity
	 * wins.
	 */
	public static timing mContext;
    private TimingSurfaceView mSurfaceView;
	/**
	 * Static, so it outlives a renderer instance; only the first setup in the process calls
	 * startApp.
	 */
	public static boolean appentry = true;
    public boolean setupDone = false;
    public boolean active = false;
    public boolean needsRotate = false;
    /**
     * Screen requested by other code; drawFrame compares it with eTempCurScreen, the screen it
     * last switched to. Both start at eNumScreens, so nothing opens until eCurScreen is set.
     */
    public timing.eScreenID eCurScreen = timing.eScreenID.eNumScreens;
    public timing.eScreenID eTempCurScreen = timing.eScreenID.eNumScreens;
    
    static public long frameTime = 0;
    private boolean needsRestart = false;
    public boolean needsKilling = false;

	/**
	 * Renderer class constructor
	 *
	 * @param context
	 *            the owning activity
	 * @param thisSurfaceView
	 *            the surface view this renderer draws into
	 */
	public TimingRenderer(timing context, TimingSurfaceView thisSurfaceView) {
        mContext = context;
        mSurfaceView = thisSurfaceView;
    }

    public void stop() {
        active = false;
    }

    /**
     * Clearing setupDone makes the next active frame run the native setup again.
     */
    public void restart() {
        active = true;
        needsRestart = true;
        setupDone = false;
    }

    public void start() {
        active = true;
    }
    /**
     * True only once setup has finished while the renderer is active.
     */
    public boolean isDrawing() {
    	return (setupDone && active);
    }
    /**
	 * Draws a frame, setting up the native view first if needed.
	 */
    public void drawFrame(GL10 gl, float fTimeStep) {
    	if (needsKilling){
    		mSurfaceView.mGLThread.requestExitAndWait();
        	needsKilling = false;
        	active = false;
    	}
    	if (needsRestart) {
            needsRestart = false;
        }
        	if (active){
		        if (setupDone)
		        {
		            boolean newsclosed = false;
		            // Leaving the news screen closes it and skips drawing for this frame;
		            // eTempCurScreen is then no longer the news screen, so the next check cannot
		            // reopen it.
		            if (eTempCurScreen == timing.eScreenID.eNewsScreen && eCurScreen != timing.eScreenID.eNewsScreen)
		            {
		                myDebug("F1_2010", "Closing News screen");
		                closeNews();
		                newsclosed = true;
		                eTempCurScreen = eCurScreen;
		            }

		            // Entering the news screen opens it and still draws in the same frame.
		            if (eTempCurScreen != timing.eScreenID.eNewsScreen && eCurScreen == timing.eScreenID.eNewsScreen)
		            {
		                myDebug("F1_2010", "Switching to News screen");
		                openNews();
		                eTempCurScreen = eCurScreen;

		            }
		            if (!newsclosed)
		            {
		            	// Fragments with alpha of 0.01 or less are discarded; this is set again
		            	// before each drawView.
		            	gl.glEnable(GL10.GL_ALPHA_TEST);
		            	gl.glAlphaFunc(GL10.GL_GREATER, 0.01f);
		                drawView(fTimeStep);
		            }
		        }else{
		        	setupView();
		            active = true;
		            if (appentry)
		            {
		                startApp();
		                appentry = false;
		            }
		            else
		            {
		                setupRaceSession();
		            }
		    		// Set only after setup, so drawing starts on the following frame.
		    		setupDone = true;
		            myDebug("F1_2010", "setView Done");
		        }
        	}
        	else
        	{
        		// An inactive frame clears setupDone, so after start() the native setup runs
        		// again, taking the setupRaceSession path once appentry is false.
        		setupDone = false;
        	}
    }


    public void surfaceChanged(GL10 gl, int width, int height) {
        // A zero-sized surface is never passed to native code.
        if ((width==0) || (height==0)) return;
        mContext.setupScreenHeights();
        setScreenSize(width, height, mContext.curOrientation, mContext.statusBarHeight, mContext.tabBarHeight);
        setupViewAfterRotate();
    }

    /**
	 * Surface created; only logs.
	 */
    public void surfaceCreated(GL10 gl) {
        myDebug("F1_2010", "Renderer SurfaceCreated Created");
    }
	/**
	 * Config spec
	 */
    public int[] getConfigSpec() {
        // Asks only for no depth buffer; EGL picks the other attributes.
        int[] configSpec = new int[] {
        		EGL10.EGL_DEPTH_SIZE, 0,
        		EGL10.EGL_NONE };
        return configSpec;
    }

    public void sizeChanged(GL10 gl, int w, int h) {
        mContext.setupScreenHeights();
        setScreenSize(w, h, mContext.curOrientation, mContext.statusBarHeight, mContext.tabBarHeight);		
    }
    /**
     * Packs characters 32 to 125 (94 glyphs) into a 512x512 atlas. data needs at least 564 floats:
     * six per glyph, holding width, height, then left, top, right and bottom, each divided by 512.
     */
    public void cacheFonts(float size, float[] data) {
    	int sz = 512;
    	float fontSize = Math.round(size);
        float textoffsetx = 0;
        float textoffsety = 2;
        Paint Paint1 = new Paint();
        Paint1.setColor(Color.WHITE);
        Paint1.setSubpixelText(true);
        Paint1.setAntiAlias(true);
        Paint1.setTextSize(fontSize);
        Paint1.setTextAlign(Paint.Align.LEFT);
        Paint1.setTypeface(Typeface.SANS_SERIF);
        
        Bitmap fontBMP = Bitmap.createBitmap(sz, sz, Bitmap.Config.ALPHA_8); 
        Canvas mCanvas;
        mCanvas = new Canvas(fontBMP);          
        fontBMP.eraseColor(0);
        
        // Ascent and descent do not vary with i, and maxA starts at -fontSize. With fontSize 20,
        // ascent -18.6 and descent 4.9, maxA stays -20 and the row height becomes 24.9.
        float maxH = 0;
        float maxA = -fontSize;
        for(int i=32 ; i<126 ; ++i) {
        	float h1, h2;
	        h1 = Paint1.ascent();
	        h2 = Paint1.descent();

	        if (h1 < maxA) maxA = h1;
	        if (h2 > maxH) maxH = h2;
        }
        maxH -= maxA;
        for(int i=32 ; i<126 ; ++i) {
        	// Six slots per glyph, so 'A' (65) fills data[198] to data[203].
        	int j = (i - 32) * 6;
	        char[] c=new char[1];
	        c[0] = (char)i;
	        String o = new String(c);

	        float[] wid = new float[1];
	        
	        Paint1.getTextWidths(o,wid);
	        
	        float w = wid[0];
	    	float h = maxH;
	    	// A glyph that would pass the right edge starts a new row.
	    	if (textoffsetx + w > sz){
	    		textoffsetx = 0;
	    		textoffsety += h + 2;
	    	}
	    	data[j] = w/sz;
		    data[j+1] = h/sz;
		    data[j+2] = textoffsetx/sz;
		    data[j+3] = textoffsety/sz;
		    data[j+4] = (textoffsetx+w)/sz;
		    data[j+5] = (textoffsety+h)/sz;
			// The baseline sits at textoffsety + fontSize - 2, inside the row that starts at
			// textoffsety.
			mCanvas.drawText(o, textoffsetx,  textoffsety + fontSize-2, Paint1);

		    // Glyphs are 5 pixels apart.
		    textoffsetx += 5 + w; 
		    
		    // Starts a new row early if another glyph of this width would not fit.
		    if (textoffsetx + w + 5 > sz){
		    	textoffsetx = 0;
		    	textoffsety += h + 2;
		    }
        }

        // Mip level 0 of whatever texture is bound; a GL context must be current on the calling
        // thread.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fontBMP, 0);
    }
    /**
     * Measures how string wraps at ret[0] pixels. On return ret[0] holds the widest line plus 1,
     * box[0] the total height plus 1, and the result is the line count. With wordwrap 1 an
     * overlong line is measured back to its last space and the scan resumes after it. Otherwise,
     * or where the line has no space, the overflowing character ends the line.
     */
    public int MeasureText(String string,float size, int[] ret, int[] box, int wordwrap){
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.SANS_SERIF);

        // Every line counts as one full descent-to-ascent height.
        float h = paint.descent()-paint.ascent();
        float maxwidth = 0;
        float paintwidth = 0;
        float height = h;
        float charwidth = 0;
        float charheight =0;
        float lastwordwidth = 0;
        int lastspace = -1;
        int lines = 1;
        char[] c = new char[1];
        String o;
        float[] wid = new float[1];
        
        for(int i=0 ; i<string.length() ; i++) {
        	c[0] = (string.charAt(i));
        	if (c[0] == ' ') {
        		lastspace = i;
        		// Width before the space, so a wrapped line ends without it.
        		lastwordwidth = paintwidth;
        	}
        		
	        o = new String(c);
	        
	        paint.getTextWidths(o,wid);
	        charwidth = wid[0];
	        charheight = h;
        	paintwidth+=charwidth;
        	//Line is wider than the requested width
        	if (paintwidth > ret[0]){
        		//Break at the last space on this line, if it has one
        		if (wordwrap == 1 && lastspace >= 0){
        			// The loop's increment resumes at the character after the space. Example: "ab
        			// cd", 10px each, width 35: 'c' brings the total to 40, the line drops back to
        			// 20, "cd" measures 20, so ret[0] is 21 and there are 2 lines.
        			i = lastspace;
        			paintwidth = lastwordwidth;
        			lastspace = -1;
        		}
        		if (paintwidth > maxwidth)
        			maxwidth = paintwidth;
        		paintwidth = 0;
                height+=charheight;
        		lines++;
        	}
        }
        if (paintwidth > maxwidth)
			maxwidth = paintwidth;
        ret[0] = (int)maxwidth+1;
        box[0] = (int)height+1;
        
        return lines;
    }
    /**
     * Smallest power of two at least val, and 1 for val of 1 or less; 100 gives 128. Valid up to
     * 2^30.
     */
    private int RoundUpToPowerOf2(int val) {
    	int roundup = 1;
    	while(roundup < val)
    		roundup <<= 1;
    	return roundup;
    }
    /**
     * ret[0] and box[0] should come from MeasureText, since ret[0] is both the wrap width and the
     * basis of the bitmap size.
     */
    public void CreateCommentText(String string,float size, int[] ret, int[] box, int wordwrap){
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.SANS_SERIF);

    	// Each side is rounded up to a power of two, so 21x49 becomes 32x64.
    	Bitmap fontBMP = Bitmap.createBitmap(RoundUpToPowerOf2(ret[0]), RoundUpToPowerOf2(box[0]), Bitmap.Config.ALPHA_8); 

        Canvas mCanvas = new Canvas(fontBMP);          
        fontBMP.eraseColor(0);
        float h = paint.descent()-paint.ascent();
        float paintwidth = 0;
        // The first baseline is at -ascent, so the top line's ascenders start at y 0.
        float height = -paint.ascent();
        float charwidth = 0;
        float charheight =0;
        int start = 0;
        int end = 0;
        int lastspace = -1;
        char[] c = new char[1];
        String m;
        float[] wid = new float[1];        

        for(int i=0 ; i<string.length() ; i++) {
        	c[0] = (string.charAt(i));
        	if (c[0] == ' ')
        		lastspace = i; 
	        
	        m = new String(c);
	        paint.getTextWidths(m,wid);
	        charwidth = wid[0];
	    	charheight = h;
        	paintwidth+=charwidth;
        	//Line is wider than the requested width
        	if (paintwidth > ret[0]){
        		//Break at the last space on this line, if it has one
        		if (wordwrap == 1 && lastspace >= 0) {
        			end = lastspace+1;
        			// The space itself is not drawn; the next line starts just after it.
        			mCanvas.drawText(string,start,lastspace, 0, height, paint);
        			lastspace = -1;
        		} else {
        			end = i-1;
        			mCanvas.drawText(string,start,end,0,height,paint);
        		}
        		// The next pass measures the new line from its first character.
        		i = end - 1;
        		paintwidth = 0;
        		start = end;	            	
                height+=charheight;
        	}
        }
        // Draws what remains after the last break; text with no breaks is drawn here whole.
        mCanvas.drawText(string,start,string.length(), 0, height, paint);

    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fontBMP, 0);
        // Reports the padded bitmap size so the caller can scale texture coordinates, for example
        // 21 becomes 32.
        ret[0] = fontBMP.getWidth();
        box[0] = fontBMP.getHeight();

    }
    private void myDebug(String tag, String d)
    {
        // Logging depends on a static flag in timing.
        if (timing.myDebugOn)
        {
            Log.v(tag, d);
        }
    } 
  	/**
  	 * Implemented in a native library; drawFrame calls these on the GL thread.
  	 */
  	public native void drawView(float timestep);
  	public native void setScreenSize(int w, int h, int o, int s, int t);
  	public native void setupView();
  	public native void setupViewAfterRotate();
  	public native void setupRaceSession();
  	public native void startApp();
  	public native void openNews();
  	public native void closeNews();
}
