// Stand-in for net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry: only what the mod calls.
package net.fabricmc.fabric.api.client.particle.v1;

public class ParticleFactoryRegistry {
}
