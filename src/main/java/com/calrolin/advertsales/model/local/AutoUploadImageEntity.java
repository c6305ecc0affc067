package com.calrolin.advertsales.model.local;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A table that only DaoSession names: an id and nothing more.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class AutoUploadImageEntity {
    @Id
    private Long id;
}
