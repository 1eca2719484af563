/*
 * Draws a full-screen vertical gradient with OpenGL ES client arrays in two bands: top colour to
 * middle colour above the split row, and middle colour to bottom colour below it. The constructor
 * fills the vertex and index arrays once and copies them into direct native-order buffers.
 * doRender binds those buffers and draws triangles. Each vertex takes four shorts (x, y and four
 * packed colour bytes), so the stride is 8 bytes.
 */
package com.welronix.bubblepopper_demobuynow.menuview;

import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GradientView extends View
{
	/**
	 * Per rectangle there are 16 shorts (4 vertices of 4 shorts each) and 6 indices; two
	 * rectangles give 32 shorts and 12 indices.
	 */
	short[] vertex, index;
	private int	vertexCount, indexCount;

	private ShortBuffer	vertices;
	private ByteBuffer	indices;
	private int indexFormat;

	private static final int	SHORTS_PER_RECT	= 16;
	private static final int	INDEX_PER_RECT	= 6;
	private static final int	RECTS_PER_HALF	= 1;
	private static final int	HALVES			= 2;

	/**
	 * Static scratch holding one vertex's colour, shared by all instances and overwritten before
	 * each pair of vertices.
	 */
	private static byte[]	colorAsBytes	= {0, 0, 0, 0};

	public GradientView(float percentDownForHighlight, RGBAColor topColor, RGBAColor middleColor, RGBAColor bottomColor)
	{
		vertex = new short[SHORTS_PER_RECT * RECTS_PER_HALF * HALVES];
		index = new short[INDEX_PER_RECT * RECTS_PER_HALF * HALVES];
		// Screen row where the two bands meet; for example, 0.4 of a 320-pixel height gives 128.
		int middleY = (int)(percentDownForHighlight*Director.screenSize.height);
		addHalf(vertex, index, 0, 0, Director.screenSize.width, middleY, topColor, middleColor);
		addHalf(vertex, index, 0, middleY, Director.screenSize.width, Director.screenSize.height-middleY, middleColor, bottomColor);

		// Byte indices can address vertices 0 to 255. With 8 vertices here, the byte path is the
		// one taken.
		if(vertexCount>256)
		{
			indexFormat = GL10.GL_UNSIGNED_SHORT;
			indices = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder());
			indices.asShortBuffer().put(index);
		}
		else
		{
			indexFormat = GL10.GL_UNSIGNED_BYTE;
			byte[] byteIndex = shortToByte(index, indexCount);
			indices = ByteBuffer.allocateDirect(indexCount).order(ByteOrder.nativeOrder());
			indices.put(byteIndex);			
		}
		
		// Four shorts of 2 bytes each per vertex, so 8 vertices need 64 bytes.
		vertices = ByteBuffer.allocateDirect(vertexCount * 4 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		vertices.put(vertex);
	}	
	
	private static byte[] shortToByte(short[] s, int count)
	{
		byte[] b = new byte[count];
		for(int i=0;i<count;i++)
			b[i] = (byte)s[i];
		return b;
	}
	
	private void addHalf(short[] vertex, short[] index, int x, int y, int width, int height, RGBAColor topColor,
			RGBAColor bottomColor) {
		float currY = y;
		for (int i = 0; i < RECTS_PER_HALF; i++) {
			// With one rectangle per half, the mixes are 0 and 1, so the top edge gets topColor
			// and the bottom edge gets bottomColor.
			addRect(vertex, index, x, (int)currY, width, height / RECTS_PER_HALF, topColor, bottomColor, i / (float) RECTS_PER_HALF, ((i + 1) / (float) RECTS_PER_HALF));
			currY += (height / RECTS_PER_HALF);
		}
	}

	private void addRect(short vertex[], short[] index, int x, int y, int width, int height, RGBAColor topColor, RGBAColor bottomColor, float topMix, float bottomMix) {
		// Linear blend between the two colours at the rectangle's top fraction; the bottom edge
		// below uses bottomMix.
		float topRed = topColor.getRed() * (1 - topMix) + bottomColor.getRed() * topMix;
		float topGreen = topColor.getGreen() * (1 - topMix) + bottomColor.getGreen() * topMix;
		float topBlue = topColor.getBlue() * (1 - topMix) + bottomColor.getBlue() * topMix;
		float topAlpha = topColor.getAlpha() * (1 - topMix) + bottomColor.getAlpha() * topMix;

		float bottomRed = topColor.getRed() * (1 - bottomMix) + bottomColor.getRed() * bottomMix;
		float bottomGreen = topColor.getGreen() * (1 - bottomMix) + bottomColor.getGreen() * bottomMix;
		float bottomBlue = topColor.getBlue() * (1 - bottomMix) + bottomColor.getBlue() * bottomMix;
		float bottomAlpha = topColor.getAlpha() * (1 - bottomMix) + bottomColor.getAlpha() * bottomMix;

		// Components are treated as 0 to 1 fractions and premultiplied by alpha, rounding by
		// adding 0.5; for example, red 1.0 at alpha 0.5 gives 127.5 + 0.5 = 128.
		colorAsBytes[0] = (byte)((int)(bottomRed * bottomAlpha * 255 + .5f));
        colorAsBytes[1] = (byte)((int)(bottomGreen * bottomAlpha * 255 + .5f));
        colorAsBytes[2] = (byte)((int)(bottomBlue * bottomAlpha * 255 + .5f));
        colorAsBytes[3] = (byte)((int)(255 * bottomAlpha + .5f));
     
        // The bottom vertices must be added before colorAsBytes is overwritten with the top
        // colour.
        int ll = addVertex(vertex, x, y + height, colorAsBytes);
		int lr = addVertex(vertex, x + width, y + height, colorAsBytes);
		
		colorAsBytes[0] = (byte)((int)(topRed * topAlpha * 255 + .5f));
	    colorAsBytes[1] = (byte)((int)(topGreen * topAlpha * 255 + .5f));
	    colorAsBytes[2] = (byte)((int)(topBlue * topAlpha * 255 + .5f));
	    colorAsBytes[3] = (byte)((int)(255 * topAlpha + .5f));

		int ur = addVertex(vertex, x + width, y, colorAsBytes);
		int ul = addVertex(vertex, x, y, colorAsBytes);
		addQuadIndices(index, ll, lr, ur, ul);
	}

	private int addVertex(short[] vertices, int x, int y, byte[] color) {
		// Each vertex takes four shorts; the returned value is the vertex's own index before the
		// count is incremented.
		int i = vertexCount * 4;
		vertices[i] = (short)x;
		vertices[i + 1] = (short)y;
		// Packs two colour bytes into one short with the first byte low. The mask stops sign
		// extension of that byte, and on a little-endian native order the bytes lie in memory as
		// R, G, B, A.
		vertices[i + 2] = (short)((color[1] << 8) | (color[0] & 0xff));
		vertices[i + 3] = (short)((color[3] << 8) | (color[2] & 0xff));
		
		return vertexCount++;
	}

	/**
	 * Two triangles, ll-lr-ur and ur-ul-ll, cover the quad.
	 */
	private void addQuadIndices(short[] indices, int ll, int lr, int ur, int ul) {
		int startIndex = indexCount;
		indices[startIndex] = (short)ll;
		indices[startIndex + 1] = (short)lr;
		indices[startIndex + 2] = (short)ur;
		indices[startIndex + 3] = (short)ur;
		indices[startIndex + 4] = (short)ul;
		indices[startIndex + 5] = (short)ll;
		indexCount += INDEX_PER_RECT;
	}
	@Override
	protected void doRender(GL10 gl ) {
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (uid != lastUID) {
			// Position 2 on the short buffer is a 4-byte offset, so colours start after x and y
			// with the same 8-byte stride as positions.
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 8, ((Buffer)vertices).position(2));
			gl.glVertexPointer(2, GL10.GL_SHORT, 8, ((Buffer)vertices).position(0));
		}

		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, indexFormat, ((Buffer)indices).position(0));

		// Restores the client state and white colour that the other draws expect: texture
		// coordinates on, colour array off.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(1,1,1,1);
	}

}
