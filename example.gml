<?xml version="1.0" encoding="UTF-8"?>
<FeatureCollection>
  <featureMember type="commune">
    <properties>
      <property name="population">1200</property>
    </properties>
    <TR_DATE>3/15/2004 00:00:00</TR_DATE>
    <GEOMETRY><polygonProperty><Polygon><outerBoundaryIs><LinearRing>
      <coordinates>1000,1000 4000,1000 4000,4000 1000,4000 1000,1000</coordinates>
    </LinearRing></outerBoundaryIs></Polygon></polygonProperty></GEOMETRY>
  </featureMember>
  <featureMember type="commune">
    <properties>
      <property name="population">300</property>
    </properties>
    <TR_DATE>1/10/2004 00:00:00</TR_DATE>
    <GEOMETRY><polygonProperty><Polygon><outerBoundaryIs><LinearRing>
      <coordinates>5000,1000 9000,1000 9000,4000 5000,4000 5000,1000</coordinates>
    </LinearRing></outerBoundaryIs></Polygon></polygonProperty></GEOMETRY>
  </featureMember>
  <featureMember type="commune">
    <properties>
      <property name="population">4000</property>
    </properties>
    <TR_DATE>6/1/2005 00:00:00</TR_DATE>
    <GEOMETRY><polygonProperty><Polygon><outerBoundaryIs><LinearRing>
      <coordinates>1000,5000 4000,5000 2500,9000 1000,5000</coordinates>
    </LinearRing></outerBoundaryIs></Polygon></polygonProperty></GEOMETRY>
  </featureMember>
  <featureMember type="road">
    <properties>
      <property name="lanes">2</property>
    </properties>
    <TR_DATE>2/20/2004 00:00:00</TR_DATE>
    <GEOMETRY><LineString><coordinates>5000,6000 9000,9000</coordinates></LineString></GEOMETRY>
  </featureMember>
  <boundedBy><Box><coordinates>0,0 10000,10000</coordinates></Box></boundedBy>
</FeatureCollection>
