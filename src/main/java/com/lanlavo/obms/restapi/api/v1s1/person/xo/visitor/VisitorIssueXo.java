package com.lanlavo.obms.restapi.api.v1s1.person.xo.visitor;

import java.util.List;

/**
 * A visitor and the vehicles to let in for the visit, sent to the parking server.
 */
public class VisitorIssueXo {

    private String personId;

    private List<VisitorIssueVehiclesXo> vehicles;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public List<VisitorIssueVehiclesXo> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<VisitorIssueVehiclesXo> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * A visitor's vehicle: plate, validity in seconds and the parking positions it may use.
     */
    public static class VisitorIssueVehiclesXo {

        private String plateNo;

        /**
         * Kept as strings; the class comment gives the validity in seconds, and no date format is
         * applied here.
         */
        private String startTime;

        private String endTime;

        /**
         * The parking positions the vehicle may use during the visit.
         */
        private List<Long> positionIds;

        public VisitorIssueVehiclesXo() {
        }

        /**
         * The lists are stored as given, not copied, so later changes by the caller show here.
         */
        public VisitorIssueVehiclesXo(String plateNo, String startTime, String endTime, List<Long> positionIds) {
            this.plateNo = plateNo;
            this.startTime = startTime;
            this.endTime = endTime;
            this.positionIds = positionIds;
        }

        public String getPlateNo() {
            return plateNo;
        }

        public void setPlateNo(String plateNo) {
            this.plateNo = plateNo;
        }
    }
}
