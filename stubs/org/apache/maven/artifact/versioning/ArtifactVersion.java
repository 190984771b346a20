// Stand-in for maven-artifact 3 (org.apache.maven.artifact.versioning.ArtifactVersion), the type IModInfo.getVersion returns: only what the mods call; not the real class.
package org.apache.maven.artifact.versioning;

/** The mods only print a version, through toString. */
public interface ArtifactVersion {
}
