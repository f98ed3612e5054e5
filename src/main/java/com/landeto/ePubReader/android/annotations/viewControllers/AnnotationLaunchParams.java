package com.landeto.ePubReader.android.annotations.viewControllers;

/** The launch parameters of the annotation list screen, as read from or put in its intent. */
final class AnnotationLaunchParams extends AnnotationsListActivity.LaunchParams {

    private final String typeName;
    private final int rendererInstanceId;

    AnnotationLaunchParams(String typeName, int rendererInstanceId) {
        this.typeName = typeName;
        this.rendererInstanceId = rendererInstanceId;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getRendererInstanceId() {
        return rendererInstanceId;
    }
}
