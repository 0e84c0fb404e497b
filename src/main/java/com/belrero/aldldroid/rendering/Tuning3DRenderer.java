package com.belrero.aldldroid.rendering;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.belrero.aldldroid.ALDLdroid;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Tuning3DRenderer implements GLSurfaceView.Renderer {
    public float rotationX = -50.0f;
    public float rotationZ = 50.0f;
    private GraphMesh mesh;
    public float zoom = -4.0f;
    private final long tableId;

    public Tuning3DRenderer(long tableId) {
        this.tableId = tableId;
    }

    /**
     * Mesh is null until onSurfaceCreated has run.
     */
    public void pickAt(float x, float y) {
        mesh.setPickPoint(x, y);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // Translates by zoom first, then rotates about X and then Z, so rotation turns the mesh
        // about its own center.
        gl.glTranslatef(0.0f, 0.0f, this.zoom);
        gl.glRotatef(this.rotationX, 1.0f, 0.0f, 0.0f);
        gl.glRotatef(this.rotationZ, 0.0f, 0.0f, 1.0f);
        mesh.draw(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A height of 0 would make the aspect ratio divide by zero.
        if (height == 0) {
            height = 1;
        }
        float aspect = ((float) width) / ((float) height);
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        // With far at 100 and the default zoom of -4, the -1..1 mesh lies inside the view volume.
        GLU.gluPerspective(gl, 45.0f, aspect, 0.1f, 100.0f);
        gl.glMatrixMode(5888);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(2929);
        gl.glDepthFunc(515);
        gl.glHint(3154, 4354);
        gl.glEnable(2848);
        gl.glHint(3153, 4354);
        gl.glEnable(2832);
        gl.glEnable(3042);
        gl.glBlendFunc(770, 771);
        gl.glHint(3152, 4354);
        gl.glShadeModel(7425);
        gl.glDisable(3024);

        // Rebuilt on every surface creation, so min and max reflect the table at that moment.
        mesh = new GraphMesh(ALDLdroid.getInstance().getXdf().getTable(tableId));
    }
}
