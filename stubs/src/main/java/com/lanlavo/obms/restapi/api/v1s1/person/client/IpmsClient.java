// Stand-in for the IPMS parking server, which holds the persons' vehicles and the visitors' vehicles.
package com.lanlavo.obms.restapi.api.v1s1.person.client;

import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.vehicle.VehicleDeleteXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.visitor.VisitorIssueXo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps which person holds which plate number (and the organizations a person had when its vehicles were
 * added). A plate held by another person is refused.
 */
@Component
public class IpmsClient {

    private static final Logger logger = LoggerFactory.getLogger(IpmsClient.class);

    private final Map<String, String> plateOwners = new HashMap<>();

    private final Map<String, List<String>> personOrgCodes = new HashMap<>();

    private final List<String> reissuedPersonIds = new CopyOnWriteArrayList<>();

    /**
     * Replaces the person's vehicles with those of the request. Null when done, else the plates held by others.
     */
    public synchronized RepeatOrExistCardsCarsVo addVehiclesByPerson(PersonXo personXo) {
        String personId = personXo.getBaseInfo().getPersonId();
        List<String> plates = new ArrayList<>();
        if (personXo.getEntranceInfo() != null && personXo.getEntranceInfo().getVehicles() != null) {
            for (PersonEntranceInfoXo.VehicleXo vehicle : personXo.getEntranceInfo().getVehicles()) {
                plates.add(vehicle.getPlateNo());
            }
        }
        List<String> taken = takenByOthers(personId, plates);
        if (!taken.isEmpty()) {
            logger.info("ipms: plates {} of person {} belong to other persons", taken, personId);
            RepeatOrExistCardsCarsVo vo = new RepeatOrExistCardsCarsVo();
            vo.setExistPlateNos(taken);
            return vo;
        }
        removePersonVehicles(personId);
        plates.forEach(plate -> plateOwners.put(plate, personId));
        personOrgCodes.put(personId, personXo.getBaseInfo().getOrgCodes() == null ? Collections.emptyList()
                : new ArrayList<>(personXo.getBaseInfo().getOrgCodes()));
        logger.info("ipms: person {} holds plates {}", personId, plates);
        return null;
    }

    /**
     * Deletes the vehicles of the given persons and of the persons of the given organizations.
     */
    public synchronized Boolean deleteVehicles(VehicleDeleteXo vehicleDeleteXo) {
        if (vehicleDeleteXo.getPersonIds() != null) {
            vehicleDeleteXo.getPersonIds().forEach(this::removePersonVehicles);
        }
        deleteVehicleWhileDeletingGroup(vehicleDeleteXo);
        logger.info("ipms: vehicles deleted of persons {} and organizations {}", vehicleDeleteXo.getPersonIds(),
                vehicleDeleteXo.getOrgCodes());
        return true;
    }

    /**
     * Deletes the vehicles of the persons of the given organizations.
     */
    public synchronized Boolean deleteVehicleWhileDeletingGroup(VehicleDeleteXo vehicleDeleteXo) {
        if (vehicleDeleteXo.getOrgCodes() == null) {
            return true;
        }
        List<String> personIds = new ArrayList<>();
        personOrgCodes.forEach((personId, orgCodes) -> {
            if (!Collections.disjoint(orgCodes, vehicleDeleteXo.getOrgCodes())) {
                personIds.add(personId);
            }
        });
        personIds.forEach(this::removePersonVehicles);
        logger.info("ipms: vehicles deleted of organizations {} (persons {})", vehicleDeleteXo.getOrgCodes(), personIds);
        return true;
    }

    public void reissueVehicles(List<String> personIds) {
        reissuedPersonIds.addAll(personIds);
        logger.info("ipms: vehicles reissued of persons {}", personIds);
    }

    public synchronized void unbindVehicles(String personId) {
        removePersonVehicles(personId);
        logger.info("ipms: vehicles unbound from person {}", personId);
    }

    /**
     * Lets the visitor's vehicles in; false when a plate belongs to another person.
     */
    public synchronized Boolean addVisitor(VisitorIssueXo visitorIssueXo) {
        List<String> plates = new ArrayList<>();
        if (visitorIssueXo.getVehicles() != null) {
            visitorIssueXo.getVehicles().forEach(vehicle -> plates.add(vehicle.getPlateNo()));
        }
        List<String> taken = takenByOthers(visitorIssueXo.getPersonId(), plates);
        if (!taken.isEmpty()) {
            logger.info("ipms: visitor {} refused, plates {} belong to other persons", visitorIssueXo.getPersonId(), taken);
            return false;
        }
        plates.forEach(plate -> plateOwners.put(plate, visitorIssueXo.getPersonId()));
        logger.info("ipms: visitor {} with plates {}", visitorIssueXo.getPersonId(), plates);
        return true;
    }

    private List<String> takenByOthers(String personId, List<String> plates) {
        List<String> taken = new ArrayList<>();
        for (String plate : plates) {
            String owner = plateOwners.get(plate);
            if (owner != null && !owner.equals(personId)) {
                taken.add(plate);
            }
        }
        return taken;
    }

    private void removePersonVehicles(String personId) {
        plateOwners.values().removeIf(personId::equals);
        personOrgCodes.remove(personId);
    }

    public List<String> getReissuedPersonIds() {
        return reissuedPersonIds;
    }
}
