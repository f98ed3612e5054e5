package sdk.pendo.io.colorsampler

/**
 * Tunables for robust color sampling from views/drawables.
 */
data class FillSampleOptions(
    /** Target size used for sampling. */
    val targetSize: Int = 32,

    /** Border thickness as a fraction of the sampled size. */
    val borderFraction: Float = 0.18f,

    /** Minimum coverage required to accept a sampled region. */
    val minCoverage: Double = 0.06,

    /** Pixels with alpha below this value are ignored. */
    val alphaIgnoreBelow: Int = 8,

    /** Gamma applied to the result; 1.0 = linear. */
    val gamma: Double = 1.0,

    /** If true, the result keeps the sampled alpha. */
    val preserveAlphaInResult: Boolean = true,

    /** If true, TRANSPARENT is returned when there is no usable signal. */
    val returnTransparentWhenNoSignal: Boolean = false,

    /** Enables a cheap single-color background path. */
    val enableFastBackgroundPath: Boolean = true,

    /** Skip ImageView content. */
    val excludeImageViewContent: Boolean = true,

    /** Drop samples that lie on strong edges. */
    val suppressEdges: Boolean = true,

    /** Threshold used for edge suppression. */
    val edgeThreshold: Float = 160f,
)
