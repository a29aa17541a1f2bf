package core.oclLex.node;

/**
 * Marker type. Every apply shown here casts it to Analysis before dispatching.
 */
@SuppressWarnings("nls")
public interface Switch
{
    // Empty interface to force acceptance of derived classed in a single method
}
