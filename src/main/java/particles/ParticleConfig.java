/*
 * Filled by Gson. The field default keeps name empty when config.json has no name.
 */
package particles;

/**
 * The particle effect a renderer draws, read from its unpacked package's config.json: the effect's
 * name. EMPTY, with an empty name, means no effect.
 */
public class ParticleConfig {
    public static final ParticleConfig EMPTY = new ParticleConfig();

    public String name = "";
}
