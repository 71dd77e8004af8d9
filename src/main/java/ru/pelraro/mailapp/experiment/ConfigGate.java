package ru.pelraro.mailapp.experiment;

/**
 * Open while the configuration's alpha test switch is on.
 */
class ConfigGate implements ExperimentGate {

    private final ConfigSource source;

    public ConfigGate(ConfigSource source) {
        this.source = source;
    }

    @Override
    public boolean isOpen() {
        // This is read on each call, so a new configuration opens or closes the gate without
        // rebuilding it.
        return source.getConfiguration().getAlphaTestBoolean();
    }
}
