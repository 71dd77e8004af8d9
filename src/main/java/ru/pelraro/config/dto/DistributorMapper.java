/*
 * Converts distributor sources into Distributor objects, copying each one's build info and turning
 * its name/value variables into indexed Distributor.Variable entries. map walks the sources in
 * order and passes a running offset to toDistributor. toDistributor builds the BuildInfo and hands
 * that offset to toVariables, so variable indices form one sequence across the whole list instead
 * of restarting at zero for each distributor.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Distributor;

public class DistributorMapper {

    public List<Distributor> map(final List<StickerCatalog.ConfigSource.DistributorSource> sources) {
        List<Distributor> distributors = new ArrayList<>();
        // variable indices continue across distributors
        int offset = 0;
        for (StickerCatalog.ConfigSource.DistributorSource source : sources) {
            Distributor distributor = toDistributor(source, offset);
            distributors.add(distributor);
            // The offset grows by the number of variables just mapped, so distributors with 2 and
            // 3 variables get indices 0–1 and 2–4.
            offset += distributor.getVariablies().size();
        }
        return distributors;
    }

    private Distributor toDistributor(final StickerCatalog.ConfigSource.DistributorSource distributor, final int offset) {
        Distributor.BuildInfo.Builder builder = Distributor.BuildInfo.newBuilder();
        final StickerCatalog.ConfigSource.DistributorSource.BuildInfoSource buildInfo = distributor.getBuildInfo();
        // Without build info the builder is built with nothing set, so every distributor still
        // receives a BuildInfo object.
        if (buildInfo != null) {
            builder.setBoard(buildInfo.getBoard())
                    .setBootloader(buildInfo.getBootloader())
                    .setBrand(buildInfo.getBrand())
                    .setDevice(buildInfo.getDevice())
                    .setFingerprint(buildInfo.getFingerprint())
                    .setHardware(buildInfo.getHardware())
                    .setManufacturer(buildInfo.getManufacturer())
                    .setModel(buildInfo.getModel())
                    .setProduct(buildInfo.getProduct())
                    .setTags(buildInfo.getTags())
                    .setTime(buildInfo.getTime());
        }
        Distributor.BuildInfo buildInfoResult = builder.build();
        List<Distributor.Variable> variables = toVariables(distributor.getVariables(), offset);
        return new Distributor(distributor.getName(), buildInfoResult, variables);
    }

    @NonNull
    private List<Distributor.Variable> toVariables(final List<StickerCatalog.ConfigSource.DistributorSource.VariableSource> sources, final int offset) {
        List<Distributor.Variable> variables = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            final StickerCatalog.ConfigSource.DistributorSource.VariableSource source = sources.get(i);
            // Each index is the offset plus the position in this list, so a distributor at offset
            // 5 numbers its variables 5, 6, 7 and so on.
            variables.add(new Distributor.Variable(source.getName(), source.getValue(), offset + i));
        }
        return variables;
    }
}
