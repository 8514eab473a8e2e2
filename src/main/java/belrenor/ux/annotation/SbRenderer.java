package belrenor.ux.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import belrenor.castbox.controller.R;
import belrenor.nt.ShowScreenJNIBinder;

/**
 * Draws the bitmap as a textured quad that fills the viewport. Every GLES20 call here must run on
 * the thread that owns the current GL context.
 */
public class SbRenderer implements GLProducerThread.GLRenderer{

	private int mWidth;
	private int mHeight;

	// Used to hold a reference to our application context.
	private Context mActivityContext;

	public static final int BLUR = 1;
	public static final int EDGE = 2;
	public static final int EMBOSS = 3;
	public static final int FILTER = 4;
	public static final int FLIP = 5;
	public static final int HUE = 6;
	public static final int LUM = 7;
	public static final int NEG = 8;
	public static final int TOON = 9;
	public static final int TWIRL = 10;
	public static final int WARP = 11;
	/**
	 * Read only when comipleAndLinkProgram runs, so a change takes effect only when the program is
	 * rebuilt. Zero or any value not listed selects the default fragment shader.
	 */
	public static int shader_selection = 0;

	static {
		// Loaded once when the class is initialized, before any instance exists.
		System.loadLibrary("ShowScreenMainwork");
	}

	/**
	 * Store the model matrix. This matrix is used to move models from object
	 * space (where each model can be thought of being located at the center of
	 * the universe) to world space.
	 */
	private float[] mModelMatrix = new float[16];

	/**
	 * Store the view matrix. This can be thought of as our camera. This matrix
	 * transforms world space to eye space; it positions things relative to our
	 * eye.
	 */
	private float[] mViewMatrix = new float[16];

	/** Store the projection matrix. */
	private float[] mProjectionMatrix = new float[16];

	/** Allocate storage for the final combined matrix. This will be passed into the shader program. */
	private float[] mMVPMatrix = new float[16];

	/** This is a handle to our per-vertex cube shading program. */
	private int mProgramHandle;

	/** These are handles to our texture data. */
	private int mTextureDataHandle1; // data id of sb canvas bitmap

	/** This is a handle to our texture sampler. */
	private int mTextureUniformHandle1; // texture id in shader
	/** These will be used to pass in the transformation matrix. */
	private int mMVPMatrixHandle;

	/** This will be used to pass in the vertex positions. */
	private int mPositionHandle;

	/** This will be used to pass in the texture coordinates. */
	private int mTextureCoordinateHandle;

	/** How many bytes per float. */
	private final int mBytesPerFloat = 4;

	/** Size of the position data in elements. */
	private final int mPositionDataSize = 3;

	/** Size of the texture coordinate data in elements. */
	private final int mTextureCoordinateDataSize = 2;

	/** This is a handle to our cube vertices. */
	private FloatBuffer mCubePositions;
	/** This is a handle to our cube texture coordinates. */
	private FloatBuffer mCubeTextureCoordinates;

	/** This is a handle to our cube colors. */
	private FloatBuffer mCubeColors;
	private float ratio;

	private Paint mPaintClean; // clean canvas
	private Paint mPaintDrawBitmap; // draw bimap data to shader texture
	private Bitmap mBitmap; // bitmap for switch canvas render
	private Canvas mCanvas; // canvas bind to mBitmap

	/**
	 * When true, the next drawFrame reallocates the texture storage with texImage2D instead of
	 * overwriting it with texSubImage2D. It is set by resize and resetSbCanvas and cleared after
	 * that upload. updateBitmap also sets it when it replaces the bitmap with one of another size.
	 */
	private boolean mbResetSbCanvas = false;

	/**
	 * bmp must be non-null, because updateBitmap reads its size. It must also be mutable, since
	 * Canvas rejects an immutable bitmap.
	 */
	public SbRenderer(Context activityContext, Bitmap bmp) {
		mActivityContext = activityContext;
		mBitmap = bmp;
		mCanvas = new Canvas(mBitmap);
		mPaintClean = new Paint();
		// Besides its CLEAR mode, this Paint is the lock shared by updateBitmap and drawFrame.
		mPaintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaintDrawBitmap = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * Get vertex shader code
	 * 
	 * @return vertex shader source
	 */
	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw._vertex_shader);
	}

	/**
	 * Get fragment shader code
	 * 
	 * @return fragment shader source for the current shader_selection
	 */
	protected String getFragmentShader() {
		final int fragmentShaderId;
		switch (shader_selection) {
		case BLUR:
			fragmentShaderId = R.raw.blurring_fragment_shader;
			break;
		case EDGE:
			fragmentShaderId = R.raw.edge_detect_fragment_shader;
			break;
		case EMBOSS:
			fragmentShaderId = R.raw.emboss_fragment_shader;
			break;
		case FILTER:
			fragmentShaderId = R.raw.filter_fragment_shader;
			break;
		case FLIP:
			fragmentShaderId = R.raw.flip_fragment_shader;
			break;
		case HUE:
			fragmentShaderId = R.raw.hueshift_fragment_shader;
			break;
		case LUM:
			fragmentShaderId = R.raw.luminance_fragment_shader;
			break;
		case NEG:
			fragmentShaderId = R.raw.negative_fragment_shader;
			break;
		case TOON:
			fragmentShaderId = R.raw.toon_fragment_shader;
			break;
		case TWIRL:
			fragmentShaderId = R.raw.twirl_fragment_shader;
			break;
		case WARP:
			fragmentShaderId = R.raw.warp_fragment_shader;
			break;
		default:
			fragmentShaderId = R.raw._fragment_shader;
		}
		return RawResourceReader.readTextFileFromRawResource(mActivityContext, fragmentShaderId);
	}

	/**
	 * Order matters. The view matrix and GL state come first, then the program, which needs a
	 * current context. The texture is created from mBitmap last and stays bound. Nothing is drawn
	 * until setViewport has built the vertex buffers.
	 */
	public void initGL() {
		surfaceCreated();
		comipleAndLinkProgram();
		bindBitmap(mBitmap);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Makes no GL calls, so it can run off the GL thread. The projection and quad are not rebuilt
	 * here, only the viewport and the texture size on the next frame.
	 */
	public void resize(int x, int y) {
		mWidth = x;
		mHeight = y;
		mbResetSbCanvas = true;
	}

	/**
	 * Sets the view port matrix
	 */
	public void setViewport(int width, int height) {
		mWidth = width;
		mHeight = height;
		// Set the OpenGL viewport to the same size as the surface.
		GLES20.glViewport(0, 0, width, height);

		// Create a new perspective projection matrix. The height will stay the
		// same
		// while the width will vary as per aspect ratio.
		ratio = (float) width / height;
		// height must be non-zero. For example, 1920x1080 gives ratio 1.778, so x spans
		// -1.778..1.778 at the near plane.
		float left = -ratio;
		float right = ratio;
		float bottom = -1.0f;
		float top = 1.0f;
		float near = 3.0f;
		float far = 7.0f;

		// The eye sits at z=5 and the quad at z=2, a distance of 3, which equals near. There the
		// frustum spans exactly ±ratio by ±1, so the quad covers the whole viewport.
		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);

		// X, Y, Z
	     final float[] cubePositionData =
	        {
	    		-ratio,  1.0f, 2.0f,
	    		-ratio, -1.0f, 2.0f,
	    		ratio,  1.0f, 2.0f,
	    		-ratio, -1.0f, 2.0f,
	    		ratio, -1.0f, 2.0f,
	    		ratio,  1.0f, 2.0f, 
	        };
	     
		// R, G, B, A
		final float[] cubeColorData = { 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f,
				0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f };

		// S, T
		final float[] cubeTextureCoordinateData = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f };

		// Initialize the buffers.
		mCubePositions = ByteBuffer.allocateDirect(cubePositionData.length * mBytesPerFloat).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		// Direct, native-order buffers are required for client-side vertex arrays. position(0)
		// makes GL read from the first element after put advanced it.
		mCubePositions.put(cubePositionData).position(0);

		mCubeColors = ByteBuffer.allocateDirect(cubeColorData.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mCubeColors.put(cubeColorData).position(0);

		// Each triangle is counter-clockwise, so it survives the back-face culling enabled in
		// surfaceCreated. The top vertices get t=0, the first row of the uploaded bitmap, so the
		// image is not flipped.
		mCubeTextureCoordinates = ByteBuffer.allocateDirect(cubeTextureCoordinateData.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mCubeTextureCoordinates.put(cubeTextureCoordinateData).position(0);

	}

	/**
	 * creates openGl handles to vertex and fragment shader and links them to
	 * the program Also initialize all handles to different elements (uniform
	 * and attributes) in fragment and vertex shaders
	 */
	public void comipleAndLinkProgram() {
		String vertexShader = getVertexShader();
		String fragmentShader = getFragmentShader();

		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] {
				"a_Position", "a_TexCoordinate" });

		// Set program handles for cube drawing.
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mTextureUniformHandle1 = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture0");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		// Tell OpenGL to use this program when rendering.
		GLES20.glUseProgram(mProgramHandle);
	}

	public void destoryGL() {

	}

	/**
	 * A null bitmap leaves mTextureDataHandle1 at 0. NEAREST filtering without mipmaps keeps the
	 * single-level texture complete.
	 */
	private void bindBitmap(Bitmap bitmap) {

		if (bitmap == null)
			return;

		// First, generate as many textures as we want and store their IDs
		int[] textureHandle = new int[1]; // an array of texture ID's
		GLES20.glGenTextures(1, textureHandle, 0);

		// Then bind a texture to one of those id's and all calls using the
		// texture will be targeted to this texture
		if (textureHandle[0] != 0) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			// Set texture filtering
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			// Give the texture to GL
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, // target
					0, // level
					bitmap, // bitmap to use
					0 // border
			);

			mTextureDataHandle1 = textureHandle[0];
		}
	}

	public void resetSbCanvas() {
		mbResetSbCanvas = true;
	}

	/**
	 * The backing bitmap is replaced whenever the sizes differ, so the native copy always sees
	 * equal dimensions. rc is not read.
	 */
	public void updateBitmap(Bitmap bmp, Rect rc) {
		// Holding the same lock as the upload in drawFrame keeps the GL thread from uploading a
		// half-copied bitmap.
		synchronized (mPaintClean) {
			if (mBitmap.getHeight() != bmp.getHeight() || mBitmap.getWidth() != bmp.getWidth()) {
				mBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
				mbResetSbCanvas = true;
			}
			ShowScreenJNIBinder.JNIJTCFastCopy(bmp, mBitmap);
		}
	}

	/**
	 * Draws a cube.
	 */
	private void drawCube() {
		// Returns until setViewport has created the buffers.
		if (null == mCubePositions)
			return;

		// Pass in the position information
		mCubePositions.position(0);
		// pass invertex shader: position handle, coord. size=3, datatype=float,
		// normalized=false,stride = 0 suggest is best to use compacted or
		// interleaved data, buffer
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, mCubePositions);

		GLES20.glEnableVertexAttribArray(mPositionHandle);
		// Pass in the texture coordinate information
		mCubeTextureCoordinates.position(0);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0,
				mCubeTextureCoordinates);

		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

		// This multiplication order represents applying first the model
		// transform, then the view and as last the projection.
		Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		// Multiply (View * Model) with projection matrix.
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		// Draw the cube. It's only a square now
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}

	@Override
	public void drawFrame() {
		// The size stays 0 until resize or setViewport supplies one.
		if (mWidth == 0 || mHeight == 0)
			return;

		// Set every frame from mWidth and mHeight, so a resize reaches the viewport without
		// calling setViewport.
		GLES20.glViewport(0, 0, mWidth, mHeight);

		// Clear the viewport
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle1);

		// load current sb canvas bitmap to mTextureDataHandle1, The call is
		// equivalent to this glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0,
		// GL_RGBA, GL_UNSIGNED_BYTE, bitmap);
		synchronized (mPaintClean) {
			// A recycled bitmap is skipped, and the texture keeps its last content.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				// texSubImage2D writes into existing storage that must be at least the bitmap's
				// size. After a resize, texImage2D reallocates that storage at the bitmap's size.
				if (!mbResetSbCanvas)
					GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mBitmap);
				else {
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
					mbResetSbCanvas = false;
				}
			}
		}

		// Tell the texture uniform sampler to use this texture in the shader by
		// binding to texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandle1, 0);

		// Draw the cube.
		Matrix.setIdentityM(mModelMatrix, 0);

		// An angle of 0 leaves the model matrix as identity.
		Matrix.rotateM(mModelMatrix, 0, 0.0f, 1.0f, 1.0f, 0.0f);
		drawCube();
	}

	/**
	 * Depth testing is on, so drawFrame must clear the depth buffer every frame. The camera looks
	 * from z=5 toward the origin with +Y up.
	 */
	public void surfaceCreated() {
		// Enable face culling and depth testing
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// Position the eye in front of the origin.
		final float eyeX = 0.0f;
		final float eyeY = 0.0f;
		final float eyeZ = 5.0f;

		// We are looking toward the distance
		final float lookX = 0.0f;
		final float lookY = 0.0f;
		final float lookZ = 0.0f;

		// Set our up vector. This is where our head would be pointing were we
		// holding the camera.
		final float upX = 0.0f;
		final float upY = 1.0f;
		final float upZ = 0.0f;

		// Set the view matrix. This matrix can be said to represent the camera
		// position.
		// NOTE: In OpenGL 1, a ModelView matrix is used which is a combination
		// of a model and view matrix.
		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
	}
}
