package com.lanlavo.obms.user.dao;

import com.lanlavo.obms.user.domain.UserPerson;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Users as the person side sees them: their bound persons (user_person) and intercom call numbers (sys_user).
 */
public interface UserDao {

    /**
     * A single row, so one user per person is expected.
     */
    UserPerson findUserPersonByPersonId(String personId);

    void updateCallNumber(@Param("userId") Long userId, @Param("callNumber") String callNumber);

    /**
     * The call numbers ("room#n") of the room's users.
     */
    List<String> findCallNumberByRoomId(String roomId);

    List<UserPerson> findUserPersonsByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Removes the bindings of every listed person; read them first with findUserPersonsByPersonIds
     * if the users are needed.
     */
    void deleteUserPersonByPersonIds(@Param("personIds") List<String> personIds);
}
