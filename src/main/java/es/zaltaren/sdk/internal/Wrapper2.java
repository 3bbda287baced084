package es.zaltaren.sdk.internal;

public class Wrapper2 implements Wrapper {

    public final PositioningManager wrapped;

    public Wrapper2(PositioningManager positioningManager) {
        this.wrapped = positioningManager;
    }
}
