package org.norrevel.r4a.jobs;

/**
 * Posts the farmer's JSON to "farmer/delete".
 */
public class DeleteFarmerJob extends FarmerJob {

    public DeleteFarmerJob(String json) {
        super("farmer/delete", json);
    }
}
