package androidx.camera.core;

import java.util.concurrent.TimeUnit;

/** Stand-in for CameraX, which no registry serves. */
public final class FocusMeteringAction
{
    public static final int FLAG_AF = 1;
    public final MeteringPoint point;

    private FocusMeteringAction(MeteringPoint point)
    {
        this.point = point;
    }

    public static class Builder
    {
        private final MeteringPoint point;

        public Builder(MeteringPoint point, int flags)
        {
            this.point = point;
        }

        /**
         * Ignores the duration; CameraX cancels the focus after it.
         */
        public Builder setAutoCancelDuration(long duration, TimeUnit unit)
        {
            return this;
        }

        public FocusMeteringAction build()
        {
            return new FocusMeteringAction(point);
        }
    }
}
