/*
 * Animates a TFScrollView's overscroll offset with a decaying spring, one posted frame at a time.
 * start(r) either releases the current offset (r 0) or kicks from 0 with velocity 2r, sets the
 * view's mode to 2 or 3 to match, and posts itself. run() writes positionAt(elapsed seconds) into
 * overscrollDistance and reposts.
 */
package com.prinedex.tiffany.widget;

class SpringScrollRunner implements Runnable {

    final TFScrollView              scrollView;

    private boolean                 running;
    private long                    startTime;

    float                           stiffness;
    float                           mass;
    float                           timeScale;
    float                           initialVelocity;
    float                           startPosition;
    float                           angularFrequency;

    SpringScrollRunner(TFScrollView view) {
        super();

        this.scrollView = view;
        this.stiffness = 100F;
        this.mass = 1F;
        this.timeScale = 1000F;
        this.initialVelocity = 0F;
        this.startPosition = 1F;
        this.angularFrequency = 0F;
    }

    void start(float r) {
        // running is raised before stop() so that the next run() computes a frame even when
        // overscrollDistance is 0, as in a kick from rest.
        running = true;
        stop();

        if (r == 0F) {
            scrollView.mode = 2;
            timeScale = 1000F;
            stiffness = 200F;
            startPosition = scrollView.overscrollDistance;
        } else {
            scrollView.mode = 3;
            timeScale = 1000F;
            stiffness = 100F;
            startPosition = 0F;
        }

        // With stiffness 200, w is about 14.14; releasing 100 pixels leaves about 58 after 0.1 s.
        this.angularFrequency = (float) Math.sqrt(stiffness / mass);
        this.initialVelocity = 2F * r / mass;
        this.startTime = System.currentTimeMillis();
        scrollView.post(this);
    }

    private float positionAt(float time) {
        // Critically damped form: (x0 + (v0 + w*x0)*t) * e^(-w*t), with v0 the
        // initial velocity.
        float current = startPosition + (initialVelocity + angularFrequency * startPosition) * time;
        float value = current * (float) Math.exp(-1F * angularFrequency * time);

        // Mode 3 negates the value, so a kick with positive r drives the offset negative: r 500
        // gives -36 at the 0.1 s peak.
        if (scrollView.mode != 2)
            return -1F * value;
        else
            return value;
    }

    @Override
    public void run() {
        // Keeps reposting until the offset truncates to 0; frames before the bounce's peak (time
        // 1 / angularFrequency) may run at offset 0.
        if (scrollView.overscrollDistance != 0 || running) {
            long nowTime = System.currentTimeMillis();
            float time = (float) (nowTime - startTime) / timeScale;
            running = time * angularFrequency < 1F;

            scrollView.overscrollDistance = (int) positionAt(time);
            scrollView.post(this);
        }

        // Scroll bars are woken and the view redrawn on every call, including the last one, which
        // stops posting.
        scrollView.awakenScrollBars();
        scrollView.invalidate();
    }

    void stop() {
        scrollView.removeCallbacks(this);
    }
}
