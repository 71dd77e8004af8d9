/*
 * In the background, reads the distributor id and name from the application context and passes
 * them to the static setters. Only after both values are read and set does it call
 * Distributors.clear on the context.
 */
package ru.pelraro;

class DistributorsSetup extends AsyncInitializer {

    @Override
    public void init(MailApplication app) {
        super.init(app);
    }

    @Override
    public void initInBackground(MailApplication app) {
        clearDistributors(app);
    }

    private void clearDistributors(MailApplication app) {
        String distributorId = Distributors.getDistributorId(app.getApplicationContext());
        String distributorName = Distributors.getDistributorName(app.getApplicationContext());
        Distributors.setDistributorId(distributorId);
        Distributors.setDistributorName(distributorName);
        Distributors.clear(app.getApplicationContext());
    }
}
