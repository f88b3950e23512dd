package particles;

/**
 * The particle effect a renderer draws: the effect's name and the folder of its unpacked package
 * (its config.json). EMPTY, with an empty name, means no effect.
 */
public class ParticleConfig {
    public static final ParticleConfig EMPTY = new ParticleConfig();

    public String name = "";
    public String directory;
}
