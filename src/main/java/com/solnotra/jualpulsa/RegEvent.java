package com.solnotra.jualpulsa;

public class RegEvent {
    // 1: belum terdaftar sebagai downline
    // 2: pemilik
    // 3: karyawan
    // 4: downline/member
    int status = 0;
}
